/*
 * Binds a phone number to a WeChat login. The id passed through open is kept as the unionid. The
 * user requests an SMS code, then submits the phone, the code and two password fields. Both
 * requests run on an io thread and report on the main thread. A successful bind stores the
 * returned token, opens MainActivity and closes this screen.
 */
package com.galrolor.agriculture.ui.login

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.main.MainActivity
import com.galrolor.agriculture.utils.PublicUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bingding_phone.*
import org.jetbrains.anko.startActivity

/**
 * 微信登陆绑定手机号
 */
class BindingPhoneActivity : BaseActivity() {
    private var unionid = ""

    override fun initData() {
        // If the "id" extra is absent, getStringExtra gives null and toString turns it into the
        // text "null", which is then sent as the unionid.
        unionid = intent.getStringExtra("id").toString()
    }

    override fun initView() {
        smsCodeBtn.setCountDownColor(R.color.gray_9b, R.color.black)
    }

    override fun initListener() {
        title_bar.leftImageButton.click { finish() }

        // All four fields must pass PublicUtils.checkInput before the bind request is sent.
        tv_config.click {
            val input = arrayOf<TextView>(et_phone, et_code, password1, password2)
            if (PublicUtils.checkInput(input)) {
                appMineEdit()
            }
        }
        smsCodeBtn.click(1000) {
            // Only the phone field is checked here, since the code is what this request obtains.
            val input = arrayOf<TextView>(et_phone)
            if (PublicUtils.checkInput(input)) {
                sendMsg()
            }
        }
    }

    //绑定手机号
    private fun appMineEdit() {
        showDialog(getString(R.string.submit_data))
        val hashMap = hashMapOf<String, String>()
        hashMap["unionid"] = unionid
        hashMap["phone"] = et_phone.text.toString()
        hashMap["code"] = et_code.text.toString()
        hashMap["password"] = password1.text.toString()
        hashMap["password1"] = password2.text.toString()
        composite.add(api.wxAppBindingPhone(hashMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only a response that passes checkSucceed leads on. The token is saved and
                    // the screen is finished, so Back does not return here.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        LocalData.token = it.getString("token")
                        startActivity<MainActivity>()
                        finish()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }

    private fun sendMsg() {
        showDialog("正在发送验证码，请稍等")
        composite.add(api.sendMsg(et_phone.text.toString(), "2")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    dismissDialog()
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // The countdown is set to 2 × 60000 = 120000 ms, two minutes, and it
                        // starts only after the server has accepted the send.
                        smsCodeBtn.setCountDownMillis(2 * 60000L)
                        smsCodeBtn.start()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }

    companion object {
        /**
         * Callers start this screen here so the id lands under the "id" key that initData reads.
         */
        fun open(context: Context, id: String){
            context.startActivity<BindingPhoneActivity>("id" to id)
        }
    }
    override fun layoutId(): Int = R.layout.activity_bingding_phone
}
