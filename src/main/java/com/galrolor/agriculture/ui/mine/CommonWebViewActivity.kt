package com.galrolor.agriculture.ui.mine

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.utils.PublicUtils
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 通用网页：有网址时打开网址，否则显示 HTML 内容
 */
class CommonWebViewActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_common_web_view

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = intent.getStringExtra(Const.TITLE) ?: ""
        val webView = findViewById<WebView>(R.id.web_view)
        val url = intent.getStringExtra(URL) ?: ""
        if (url.isNotEmpty()) {
            PublicUtils.loadUrlWebView(webView, url)
        } else {
            PublicUtils.loadDataWith(webView, intent.getStringExtra(CONTENT))
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
    }

    companion object {
        private const val URL = "url"
        private const val CONTENT = "content"

        fun open(context: Context?, url: String) = open(context, "", "", url)

        fun open(context: Context?, title: String, content: String, url: String = "") {
            context?.startActivity(
                Intent(context, CommonWebViewActivity::class.java)
                    .putExtra(Const.TITLE, title).putExtra(CONTENT, content).putExtra(URL, url)
            )
        }
    }
}
