package com.galrolor.agriculture.base

import android.app.Application
import android.content.Intent
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.entity.LoginEvent
import com.galrolor.agriculture.ui.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class App : Application() {
    /** 用户类型（m_type）与用户id，进入"我的"时写入 */
    var userType = 0
    @get:JvmName("getMemberId") // Context already holds a (hidden) getUserId()
    var userId = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        EventBus.getDefault().register(this)
    }

    /** A token the server no longer knows (TokenInterceptor) signs the user out, as 退出登录 does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        if (event.state == LoginEvent.TOKEN_FAILURE) {
            LocalData.token = ""
            startActivity(Intent(this, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
