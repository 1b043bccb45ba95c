/*
 * Checks the networking core against the test backend. A reply with code 200 is parsed and carries
 * the session token, and the token never appears in OkHttp's log. An unknown session becomes an
 * IOException with the server's message and a sign-out, an unparsable body becomes a parse error,
 * and NetCheckUtils toasts and closes the loading dialog. Uploaded files come back at their
 * returned path, and LocalData writes through to the preferences. setUp resets the backend before
 * each test and builds the ApiService, and await blocks each test on its request.
 */
package com.galrolor.agriculture.retrofit

import android.app.Dialog
import org.robolectric.RuntimeEnvironment
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.entity.UserInfoBean
import com.galrolor.agriculture.entity.base.BaseDataResponse
import com.galrolor.agriculture.entity.base.BaseResponse
import com.galrolor.agriculture.support.TestBackend
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.ui.login.LoginActivity
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.galrolor.agriculture.utils.SPUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetworkCoreTest {
    private lateinit var api: ApiService

    @Before
    fun setUp() {
        TestBackend.fresh()
        api = RetrofitClient.getInstance().create(ApiService::class.java)
    }

    /**
     * Subscribes on the io scheduler but delivers on the main thread, which runs only while
     * idleUntil idles the main looper. The pair holds either the value or the error, and idleUntil
     * throws on timeout rather than return with result still null.
     */
    private fun <T> await(call: io.reactivex.rxjava3.core.Observable<T>): Pair<T?, Throwable?> {
        var result: Pair<T?, Throwable?>? = null
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result = it to null }, { result = null to it })
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun replyWithCode200IsParsedAndTheTokenHeaderIsSent() {
        LocalData.token = TestBackend.fresh().session(1)
        val logged = mutableListOf<String>()
        // Collects every message logged through the java.util.logging logger named after
        // OkHttpClient, so the check below can show the token never appears in one.
        java.util.logging.Logger.getLogger(OkHttpClient::class.java.name).addHandler(object : java.util.logging.Handler() {
            override fun publish(record: java.util.logging.LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        val (reply, error) = await(api.appMineIndex())
        assertEquals(null, error)
        assertEquals("张农", reply!!.data.user.name)
        assertEquals(1, reply.data.dai_read)
        assertTrue(logged.none { LocalData.token in it }) // not a debuggable build
    }

    @Test
    fun replyWithAnotherCodeBecomesAnErrorWithTheServersMessage() {
        LocalData.token = "unknown0token"
        val (_, error) = await(api.appMineIndex())
        assertTrue(error is IOException)
        assertEquals("登录已失效，请重新登录", error!!.message)
        idleUntil { LocalData.token == "" } // signed out and sent to the login screen
        // The sign-out starts the login screen from the application context, so the application's
        // shadow records it.
        assertEquals(LoginActivity::class.java.name, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun unparsableReplyBecomesDataParseError() {
        val type = object : TypeToken<BaseDataResponse<UserInfoBean>>() {}.type
        // Builds the converter directly, with no annotations and no Retrofit instance, and feeds
        // it an HTML body in place of JSON.
        val converter = GsonDConverterFactory.create().responseBodyConverter(type, arrayOf(), null)!!
        val error = runCatching {
            converter.convert(ResponseBody.create(MediaType.parse("text/html"), "<html>502</html>"))
        }.exceptionOrNull()
        assertEquals("数据解析异常", error!!.message)
    }

    @Test
    fun netCheckShowsTheMessageAndClosesTheLoadingDialog() {
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java).setup().get()
        activity.showDialog("正在加载…")
        val loading: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // Code 0 is not a success, so checkSucceed returns false, toasts the server's message and
        // dismisses the loading dialog.
        assertFalse(NetCheckUtils.checkSucceed(activity, BaseResponse(0, "手机号已注册")))
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast())
        assertFalse(loading.isShowing)

        activity.showDialog("正在加载…")
        // The failure path toasts the throwable's message and also closes the dialog shown just
        // before.
        NetCheckUtils.errorWithToastCloseLoading(activity, IOException("服务器繁忙"))
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun uploadedImageIsServedBackAtTheReturnedUrl() {
        LocalData.token = TestBackend.fresh().session(1)
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val file = File.createTempFile("leaf", ".jpg").apply { writeBytes(bytes) }
        // the part key as BaseUpLoadActivity builds it
        val key = "images[0]\"; filename=\"" + java.net.URLEncoder.encode(file.path, "UTF-8")
        // The key closes the part name's quote and appends a filename parameter, so the part
        // header carries the URL-encoded temp path as its file name.
        val (reply, _) = await(api.uploadImgAPP(mapOf(key to RequestBody.create(MediaType.parse("multipart/form-data"), file))))
        val path = reply!!.data.content.single()
        // Fetches the base URL plus the returned relative path with a plain client and expects
        // exactly the bytes uploaded.
        val served = OkHttpClient().newCall(Request.Builder().url(RetrofitClient.baseUrl + path).build()).execute()
        assertArrayEquals(bytes, served.body()!!.bytes())

        LocalData.token = ""
        // With no token the upload is refused with the same sign-out message, and this request
        // body has no media type.
        assertEquals("登录已失效，请重新登录", await(api.uploadImgAPP(mapOf(key to RequestBody.create(null, file)))).second!!.message)
    }

    @Test
    fun localDataKeepsValuesInThePreferences() {
        LocalData.token = "abc123"
        LocalData.isAgreePrivacy = true
        assertEquals("abc123", SPUtils.getInstance().getString(LocalData.TOKEN))
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the preferences are written
        // to, or the boolean reads back as false.
        val prefs = (RuntimeEnvironment.getApplication() as App).getSharedPreferences("agriculture", 0)
        assertTrue(prefs.getBoolean(LocalData.AGREE_PRIVACY_AGREEMENT, false))
    }
}
