/*
 * Shows the membership agreement in a WebView and lets users whose type is 0 activate membership
 * with a code. initData starts fetch, which loads the vip_protocal content from wxXieyiDetail into
 * the WebView. The activate button opens a dialog whose callback passes the entered code to jiHuo.
 * jiHuo posts it with wxOpenVip and shows the server's message as a toast.
 */
package com.galrolor.agriculture.ui.mine.vip

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class HuiYuanQuanYIActivity : BaseActivity() {


    override fun layoutId(): Int = R.layout.activity_hui_yuan_quan_yiactivity

    override fun initData() {
        fetch()
    }

    override fun initView() {
        // The button is shown only for userType 0 and hidden for every other value. This is read
        // once, when the view is set up.
        if (App.instance.userType == 0) {
            findViewById<Button>(R.id.btn_activate).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_activate).visibility = View.GONE
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_activate).click {
            // The dialog callback passes the entered code as a String straight through to jiHuo.
            PublicDialog.dialogActivateVip(this@HuiYuanQuanYIActivity) {
                jiHuo(it)
            }.show()
        }
        // Only the left-button action is handled, and it closes the screen; other title bar
        // actions are ignored.
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { v, action, extra ->
            when (action) {
                // left button of the title bar
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
    }

    private fun fetch() {
        // The loading dialog is shown before the request, and the error path hands the throwable
        // to errorWithToastCloseLoading.
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.wxXieyiDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this@HuiYuanQuanYIActivity, it)) {
                        val webView = findViewById<WebView>(R.id.web_view)
                        // The agreement text comes from the response data and is rendered through
                        // loadDataWith instead of a URL.
                        PublicUtils.loadDataWith(webView, it.data.vip_protocal)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@HuiYuanQuanYIActivity, it)
                })
        )
    }

    /**
     * Internal rather than private so the dialog lambda created in initListener can call it.
     */
    internal fun jiHuo(code: String) {
        val submitMsg = getString(R.string.submit_data)
        showDialog(submitMsg)
        composite.add(
            api.wxOpenVip(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this@HuiYuanQuanYIActivity, it)) {
                        // On success the user sees the server's msg text.
                        Toast.makeText(this@HuiYuanQuanYIActivity, it.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@HuiYuanQuanYIActivity, it)
                })
        )
    }
}
