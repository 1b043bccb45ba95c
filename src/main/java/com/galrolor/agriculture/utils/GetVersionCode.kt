package com.galrolor.agriculture.utils

import android.content.Context
import android.net.ConnectivityManager

object GetVersionCode {
    /** 当前版本名（versionName） */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** 当前网络是否为 WiFi */
    fun isWifi(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_WIFI
    }
}
