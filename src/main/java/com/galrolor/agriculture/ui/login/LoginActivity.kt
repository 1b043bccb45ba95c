/*
 * Handles sign-in by phone and password, and starts a WeChat authorization request. A successful
 * password login stores the token, phone and password in LocalData, opens MainActivity and
 * finishes. The saved phone is filled in on the next visit. A wxAppDown request runs each time
 * initView does until it succeeds, after which a LocalData flag stops it. Requests run on an io
 * thread and are observed on the main thread, with failures passed to NetCheckUtils.
 */
package com.galrolor.agriculture.ui.login

import android.widget.TextView
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.main.MainActivity
import com.galrolor.agriculture.ui.register.RegisterActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {
    /**
     * Created anew on every WeChat tap in wxLogin; being lateinit, reading it before the first tap
     * would throw.
     */
    private lateinit var iwxapi: IWXAPI

    override fun initData() {
        if (PublicUtils.isNotEmpty(LocalData.userPhone)) {
            et_phone.setText(LocalData.userPhone)
        }
    }

    override fun initView() {
        if (!LocalData.isWxAppDown) {
            wxAppDown()
        }
    }

    override fun initListener() {
        cl_login.setOnClickListener {
            val input = arrayOf<TextView>(et_phone, et_psw)
            if (PublicUtils.checkInput(input)) login()
        }
        tv_register.setOnClickListener {
            startActivity<RegisterActivity>()
        }
        forget_password.setOnClickListener {
            PswActivity.open(this, "忘记密码")
        }
        wx_login.click {
            wxLogin()
        }
    }

    //密码登陆
    private fun login() {
        showDialog("正在登录，请稍等")
        val observableLogin = api.login(et_phone.text.toString(), et_psw.text.toString())
        composite.add(
            observableLogin.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The dialog is closed before the result check, so it goes away whether or not
                    // the login succeeded.
                    dismissDialog()
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        LocalData.token = it.getString("token")
                        LocalData.userPhone = et_phone.text.toString()
                        LocalData.password = et_psw.text.toString()
                        startActivity<MainActivity>()
                        finish()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    //请求成功后记录标记，之后不再请求
    private fun wxAppDown() {
        composite.add(api.wxAppDown().observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The flag is set only on success, so a failed or rejected call is tried again the
                // next time the screen is built.
                if (NetCheckUtils.checkSucceed(this, it)) {
                    LocalData.isWxAppDown = true
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            }))
    }

    //微信登陆
    private fun wxLogin() {
        iwxapi = WXAPIFactory.createWXAPI(this, null)
        //判断手机上有没有微信
        if (iwxapi.isWXAppInstalled) {
            // The app is registered on every tap, right before the request is built and sent.
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo" //用于获取用户信息
            // In the WeChat OAuth flow the state value is sent back with the authorization result,
            // letting the reply be matched to this request.
            req.state = "wechat_sdk_demo_test"
            iwxapi.sendReq(req)
        } else {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
        }
    }


    override fun layoutId(): Int = R.layout.activity_login
    override fun start() {}

}
