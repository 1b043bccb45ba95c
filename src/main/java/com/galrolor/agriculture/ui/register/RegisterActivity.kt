/*
 * Screen where a user registers with a phone number, an SMS code and a password typed twice.
 * PublicUtils.checkInput validates the fields before either request is sent. Each request is
 * subscribed on the io scheduler, handled on the main thread and added to composite. A successful
 * registration closes the screen.
 */
package com.galrolor.agriculture.ui.register

import android.widget.Toast

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {
    override fun initView() {

    }

    override fun start() {

    }

    override fun layoutId(): Int = R.layout.activity_register
    override fun initData() {

    }

    override fun initListener() {

        // Tapping the login row only finishes this activity, returning to the screen that opened
        // it.
        ll_login.setOnClickListener {
            finish()
        }
        cl_register.setOnClickListener {
            // All four fields must pass checkInput before register() runs, so a failed check sends
            // no request.
            if (PublicUtils.checkInput(
                    et_phone,
                    et_code,
                    password1,
                    password2
                )
            ) register()
        }
        smsCodeBtn.click(1000L) {
            // Only the phone field is checked before a code is requested.
            if (PublicUtils.checkInput(et_phone)) sendMsg()
        }
    }

    private fun register() {

        showDialog("正在注册，请稍等")
        composite.add(
            api.register(
                et_phone.text.toString(),
                et_code.text.toString(),
                password1.text.toString(),
                password2.text.toString()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    dismissDialog()
                    // Only a response accepted by checkSucceed shows the toast and finishes;
                    // otherwise the filled form stays open.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, {
                    // dismissDialog is not called on this path; the throwable is handed to
                    // NetCheckUtils.errorWithToastCloseLoading instead.
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )

    }

    private fun sendMsg() {

        showDialog("正在发送验证码，请稍等")
        composite.add(
            api.sendMsg(
                et_phone.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    dismissDialog()
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // The toast shows the msg returned by the server, not a fixed string.
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // 1000 * 120L gives 120000 ms, so the countdown set and started here lasts
                        // two minutes, and only after a successful send.
                        smsCodeBtn.setCountDownMillis(1000 * 120L);
                        smsCodeBtn.start()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )

    }


}
