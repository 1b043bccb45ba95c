package com.galrolor.agriculture.base

import android.app.Application

class App : Application() {
    /** 用户类型（m_type）与用户id，进入"我的"时写入 */
    var userType = 0
    @get:JvmName("getMemberId") // Context already holds a (hidden) getUserId()
    var userId = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
