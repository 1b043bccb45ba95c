package com.galrolor.agriculture.utils

import android.content.Context
import android.content.SharedPreferences
import com.galrolor.agriculture.base.App

/**
 * 本地存储，每次读写都取当前 App 的 SharedPreferences
 */
class SPUtils private constructor() {
    private val sp: SharedPreferences
        get() = App.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    companion object {
        private const val NAME = "agriculture"
        private val instance = SPUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
