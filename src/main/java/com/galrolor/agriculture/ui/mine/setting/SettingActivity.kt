/*
 * Settings screen whose rows open the password, help and YiJian screens, three web pages, and a
 * logout that returns to login. initListener wires every row that needs no server data. The about,
 * privacy and agreement rows get their click handlers only after fetch, started from initData,
 * receives a successful response, because the web content they open comes from that response.
 */
package com.galrolor.agriculture.ui.mine.setting

import android.content.Intent
import androidx.appcompat.widget.LinearLayoutCompat
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.login.LoginActivity
import com.galrolor.agriculture.ui.login.PswActivity
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.galrolor.agriculture.ui.mine.setting.helper.HelperActivity
import com.galrolor.agriculture.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

class SettingActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {

    }

    override fun initData() {
        fetch()
    }

    override fun initListener() {
        // Only the left button is handled, closing the screen; other title bar actions are
        // ignored.
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }

        findViewById<LinearLayoutCompat>(R.id.ll_updata_psw).click {
            PswActivity.open(this, "修改密码")
        }

        findViewById<LinearLayoutCompat>(R.id.ll_help).click {
            AnkoInternals.internalStartActivity(this, HelperActivity::class.java, emptyArray())
        }

        findViewById<LinearLayoutCompat>(R.id.ll_yi_jian).click {
            AnkoInternals.internalStartActivity(this, YiJianActivity::class.java, emptyArray())
        }

        findViewById<LinearLayoutCompat>(R.id.ll_log_out).click {
            // The stored token is overwritten before the login screen starts.
            LocalData.token = ""
            val intent = Intent(
                application,
                LoginActivity::class.java
            )
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // removes this screen and the rest of the old task, so Back does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            application.startActivity(intent)

        }

    }

    private fun fetch() {
        // The dialog is shown before the request.
        showDialog(getString(R.string.fetch_data))
        getComposite().add(
            api.wxXieyiDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (NetCheckUtils.checkSucceed(this, response)) {

                        // Each handler captures this response and opens the web view with its
                        // matching field; a later successful fetch would replace these listeners.
                        findViewById<LinearLayoutCompat>(R.id.about).click {
                            CommonWebViewActivity.open(this,"关于平台",response.data.about)
                        }

                        findViewById<LinearLayoutCompat>(R.id.ll_yin_shi).click {
                            CommonWebViewActivity.open(this,"隐私政策",response.data.yin_protocal)
                        }

                        findViewById<LinearLayoutCompat>(R.id.ll_xie_yi).click {
                            CommonWebViewActivity.open(this,"用户协议",response.data.protocol)
                        }
                    }
                }, { throwable ->
                    NetCheckUtils.errorWithToastCloseLoading(this, throwable)
                })
        )
    }
}
