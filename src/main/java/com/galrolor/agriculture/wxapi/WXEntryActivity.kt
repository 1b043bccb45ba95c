/*
 * Receives the WeChat SDK's result for a sign-in request and turns it into an app login. On
 * success, onResp exchanges the returned code for an access token, uses that token to fetch the
 * user profile, and then calls the app's own login endpoint with the nickname, avatar and unionid.
 * Each request starts the next from its success handler, so the three run strictly in order. A
 * failure dismisses the progress dialog and shows a message; after either of the first two
 * requests it also closes the activity. All requests go into one CompositeDisposable, which is
 * cleared in onDestroy.
 */
package com.galrolor.agriculture.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.retrofit.TokenInterceptor
import com.galrolor.agriculture.ui.login.BindingPhoneActivity
import com.galrolor.agriculture.ui.main.MainActivity
import com.galrolor.agriculture.utils.MaterialDialogUtils
import com.socks.library.KLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * The property is lazy, so the SDK handle is created on first use in onCreate, once the
     * activity can serve as its context.
     */
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, APP_ID) }

    private lateinit var apiCreate: ApiService

    private lateinit var retrofit: Retrofit

    private lateinit var okHttpClient: OkHttpClient

    private lateinit var dialog: MaterialDialog

    protected val composite = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This client serves only the token and profile calls against OAUTH_BASE_URL. It sets
        // connect and write timeouts but no read timeout, so reads fall back to OkHttp's default.
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            .connectTimeout(RetrofitClient.DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(RetrofitClient.DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .build()
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .baseUrl(OAUTH_BASE_URL)
            .build()
        apiCreate = retrofit.create(ApiService::class.java)
        // This runs after apiCreate is assigned, so onResp, which the SDK calls with the parsed
        // result, finds apiCreate initialized.
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the latest launch before the SDK parses it again.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) { }

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // On success the response is treated as a sign-in response, and its code feeds the
                // token exchange.
                val code = (resp as SendAuth.Resp).code
                KLog.i("onResp", code)
                getAccessToken(code)
            }
            // Every non-success branch, including any unlisted error code, shows a toast and then
            // closes the activity.
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Toast.makeText(this, "拒绝授权", Toast.LENGTH_SHORT).show()
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun getAccessToken(code: String) {
        // The dialog stays up through the profile request and is dismissed only by the login
        // handlers or by an error handler.
        showDialog("正在登录，请稍等")
        // subscribeOn(io) runs the request off the main thread. observeOn(mainThread) lets the
        // handlers show toasts and dialogs.
        composite.add(apiCreate.accessToken(APP_ID, APP_SECRET, code, "authorization_code")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ entity ->
                userinfo(entity.access_token, entity.openid)
            }, { e ->
                dismissDialog()
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                KLog.e("api-accessToken", e.message)
                finish()
            }))
    }

    private fun userinfo(access_token: String, openid: String) {
        composite.add(apiCreate.snsUserInfo(access_token, openid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ entity ->
                wxlogin(entity.nickname, entity.sex.toString(), entity.headimgurl, entity.unionid)
            }, { e ->
                dismissDialog()
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                KLog.e("api-snsUserInfo", e.message)
                finish()
            }))
    }

    /**
     * 微信登录
     */
    private fun wxlogin(nickname: String, sex: String, avatar: String, unionid: String) {
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java)
                .wxlogin(nickname, avatar, unionid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    dismissDialog()
                    // If checkSucceed returns false, the activity stays open and no navigation
                    // happens.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // For type 1, the token is stored and MainActivity starts in a fresh task
                        // that clears the back stack. The application context is used, so NEW_TASK
                        // is required. Any other type opens phone binding with the unionid.
                        if (it.data.type == 1) {
                            LocalData.token = it.data.token
                            val intent = Intent(application, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            application.startActivity(intent)
                        } else {
                            BindingPhoneActivity.open(this, unionid)
                        }
                        finish()
                    }
                }, { e ->
                    dismissDialog()
                    // Unlike the first two steps, a login error leaves the activity open.
                    NetCheckUtils.errorWithToastCloseLoading(this, e)
                })
        )
    }


    fun showDialog(title: String) {
        dialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, title, true).show()
    }

    /**
     * showDialog must have run first. If dialog is still unassigned, this lateinit access throws.
     */
    fun dismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels requests still in flight, so no handler runs on a destroyed activity.
        composite.dispose()
    }

    /**
     * OAUTH_BASE_URL is mutable and is read only when onCreate builds the Retrofit instance.
     * Changing it affects only activities created afterwards.
     */
    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"

        /** WeChat's OAuth host; the setting that points sign-in at another server */
        @JvmField
        var OAUTH_BASE_URL = "https://api.weixin.qq.com"
    }
}
