package com.galrolor.agriculture.ui.home.report

import android.content.Context
import android.webkit.WebView
import android.widget.Button
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.file_api29.DonaLoadUtils
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.jetbrains.anko.startActivity

/**
 * 报告文件（非图片）：在页面中打开，可下载到手机
 */
class ZuoWenDetailsActivity : BaseActivity() {
    private var url = ""

    override fun layoutId() = R.layout.activity_zuo_wen_details

    override fun initData() {
        url = RetrofitClient.baseUrl + intent.getStringExtra("url").toString()
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = url.substringAfterLast('/')
        PublicUtils.loadUrlWebView(findViewById<WebView>(R.id.web_view), url)
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
        findViewById<Button>(R.id.bt_download).click {
            DonaLoadUtils.download(this, url, object : DonaLoadUtils.DownloadListeners {
                override fun downloadSuccess() {}
                override fun changeProgress(progress: Int) {}
                override fun onError(exception: Throwable) {}
            }, url.substringAfterLast('/'))
        }
    }

    companion object {
        fun open(context: Context?, url: String) {
            context?.startActivity<ZuoWenDetailsActivity>("url" to url)
        }
    }
}
