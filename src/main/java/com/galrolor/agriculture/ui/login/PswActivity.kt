/*
 * Runs a password-reset screen where the user enters a phone number, an SMS code and the new
 * password twice. The code button checks only the phone field and asks the server to send a code.
 * On success it starts a 120-second countdown on that button. Submitting sends all four values in
 * one map; on success the stored token is cleared and LoginActivity opens in a fresh task. Both
 * requests are held in composite, and their errors go through NetCheckUtils.
 */
package com.galrolor.agriculture.ui.login

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_psw.*
import org.jetbrains.anko.startActivity

class PswActivity : BaseActivity() {

    //忘记密码
    override fun layoutId() = R.layout.activity_psw

    override fun initData() {
        // The title comes from the "title" extra that open() puts into the intent.
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = intent.getStringExtra("title").toString()
    }

    override fun initView() {
        smsCodeBtn.setCountDownColor(R.color.gray_9b, R.color.black)
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
        tv_config.click {
            // Submit proceeds only when PublicUtils.checkInput accepts all four fields at once.
            if (PublicUtils.checkInput(et_phone, et_code, password1, password2)) {
                appMineEdit()
            }
        }
        smsCodeBtn.click(1000) {
            if (PublicUtils.checkInput(et_phone)) {
                sendMsg()
            }
        }
    }

    //修改密码
    private fun appMineEdit() {
        showDialog(getString(R.string.submit_data))
        val map = HashMap<String, String>()
        map["phone"] = et_phone.text.toString()
        map["code"] = et_code.text.toString()
        map["password"] = password1.text.toString()
        // The key "password1" carries the second (confirmation) field, not the text of password1.
        map["password1"] = password2.text.toString()
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the Toast and view calls in the callbacks run on the UI thread.
        composite.add(
            api.appEditPassword(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        LocalData.token = ""
                        val intent = Intent(application, LoginActivity::class.java)
                        // The application context is not an activity, so NEW_TASK is needed to
                        // start from it; CLEAR_TASK drops the existing task, so back cannot return
                        // to this screen or the pages under it.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        application.startActivity(intent)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    //发送验证码
    private fun sendMsg() {
        showDialog("正在发送验证码，请稍等")
        composite.add(
            api.sendMsg(et_phone.text.toString(), "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    dismissDialog()
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // The countdown length is set in milliseconds before start(): 120000 ms is
                        // 120 seconds.
                        smsCodeBtn.setCountDownMillis(120000)
                        smsCodeBtn.start()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    companion object {
        fun open(context: Context, title: String) {
            context.startActivity<PswActivity>("title" to title)
        }
    }
}
