package com.galrolor.agriculture.utils

import android.content.Context
import android.content.Intent
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.RetrofitClient

/**
 * 系统分享：type 0 案例，1 问题，2 视频，3 资讯，5 商品
 */
class ShareUtil(private val context: Context) {

    fun systemShare(id: Int, type: Int) =
        systemShare(RetrofitClient.baseUrl + Const.SHARE_URL + LocalData.token + "&id=$id&type=$type")

    fun systemShare(url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(send, "分享到"))
    }
}
