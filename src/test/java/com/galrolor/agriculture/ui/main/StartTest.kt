/*
 * Robolectric tests that drive the app's entry flows: the privacy agreement on first start,
 * registration, password login, password reset, WeChat sign-in with phone binding, the main tabs,
 * the update download and the settings page. Each test launches an activity through AppTest and
 * fills or taps its views. It then checks the outcome in toasts, started intents, LocalData and
 * the rows of the backend that AppTest provides. The SMS steps ask for a code first and then read
 * that code back from the backend. Started activities are not run on their own, so follow-up
 * screens are launched from the intent a test captured.
 */
package com.galrolor.agriculture.ui.main

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.push.UpdateReceiver
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.next
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.StartPageActivity
import com.galrolor.agriculture.ui.home.HomeFragment
import com.galrolor.agriculture.ui.home.request.RequestActivity
import com.galrolor.agriculture.ui.login.BindingPhoneActivity
import com.galrolor.agriculture.ui.login.LoginActivity
import com.galrolor.agriculture.ui.login.PswActivity
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.galrolor.agriculture.ui.mine.MineFragment
import com.galrolor.agriculture.ui.mine.setting.SettingActivity
import com.galrolor.agriculture.ui.mine.shopping_car.ShoppingCarActivity
import com.galrolor.agriculture.ui.register.RegisterActivity
import com.galrolor.agriculture.ui.store.StoreFragment
import com.galrolor.agriculture.wxapi.WXEntryActivity
import com.next.easynavigation.view.EasyNavigationBar
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    /**
     * Robolectric shadow of the application, used to read the activities it started and to grant
     * permissions.
     */
    private fun app() = shadowOf(RuntimeEnvironment.getApplication())

    /** Asks for an SMS code for [purpose] and fills the phone, that code and the password twice. */
    private fun fillPhoneCodeAndPassword(activity: android.app.Activity, phone: String, purpose: String, password: String) {
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        tap(activity.findViewById(R.id.smsCodeBtn))
        // The code is produced asynchronously after the tap, so the wait keeps the next line from
        // reading null.
        idleUntil { backend.sentCode(phone, purpose) != null }
        activity.findViewById<EditText>(R.id.et_code).setText(backend.sentCode(phone, purpose))
        activity.findViewById<EditText>(R.id.password1).setText(password)
        activity.findViewById<EditText>(R.id.password2).setText(password)
    }

    @Test
    fun firstStartAsksForTheAgreementThenLogsIn() {
        // Blanking the token makes this start take the route to the login screen after the
        // agreement is accepted.
        LocalData.token = ""
        val start = launch<StartPageActivity>()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's web view loads the type=1 agreement page. The link in the hint opens the
        // type=0 page in a separate activity.
        assertEquals(RetrofitClient.baseUrl + "wx_xiyi?type=1", shadowOf(dialog.findViewById<WebView>(R.id.web_xieyi)).lastLoadedUrl)
        val hint = dialog.findViewById<TextView>(R.id.tvHint)
        (hint.text as android.text.Spanned).getSpans(0, hint.text.length, android.text.style.ClickableSpan::class.java)[0].onClick(hint)
        assertEquals(RetrofitClient.baseUrl + "wx_xiyi?type=0", app().nextStartedActivity.getStringExtra("url"))
        // Confirming stores the agreement flag. With the blank token set above, the next screen
        // must be the login activity.
        tap(dialog.findViewById(R.id.btn_confirm))
        assertTrue(LocalData.isAgreePrivacy)
        assertEquals(LoginActivity::class.java.name, next(start).component!!.className)

        // The flag is reset so the second launch shows the agreement dialog again. Cancelling it
        // must finish the start page.
        LocalData.isAgreePrivacy = false
        val declined = launch<StartPageActivity>()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel))
        assertTrue(declined.isFinishing)
    }

    @Test
    fun laterStartWithATokenOpensTheMainScreen() {
        // Unlike the first test, this one leaves LocalData.token as it is. With the agreement
        // already given, the start page goes straight to MainActivity.
        LocalData.isAgreePrivacy = true
        assertEquals(MainActivity::class.java.name, next(launch<StartPageActivity>()).component!!.className)
    }

    @Test
    fun registerWithTheSentCode() {
        val activity = launch<RegisterActivity>()
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        tap(activity.findViewById(R.id.smsCodeBtn))
        // After a code is requested, the button shows a countdown label ending in the retry suffix
        // and stays disabled until it runs out.
        idleUntil { activity.text(R.id.smsCodeBtn).endsWith("s后重发") }
        assertFalse(activity.findViewById<View>(R.id.smsCodeBtn).isEnabled)
        // A deliberately wrong code is submitted first, so the wrong-code toast must appear before
        // the correct code is tried.
        activity.findViewById<EditText>(R.id.et_code).setText("000000x")
        activity.findViewById<EditText>(R.id.password1).setText("abc123")
        activity.findViewById<EditText>(R.id.password2).setText("abc123")
        tap(activity.findViewById(R.id.cl_register))
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The code is looked up with the purpose "" used by the registration screen. A correct
        // code finishes the page and stores the password as typed.
        activity.findViewById<EditText>(R.id.et_code).setText(backend.sentCode("13900000001", ""))
        tap(activity.findViewById(R.id.cl_register))
        idleUntil { activity.isFinishing }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals("abc123", backend.where("users") { it["phone"].asString == "13900000001" }.single()["password"].asString)
    }

    @Test
    fun logInAndTheWeChatButtonWithoutWeChat() {
        LocalData.token = ""
        val activity = launch<LoginActivity>()
        // The WeChat install check runs on launch. The test waits for it before tapping the WeChat
        // button at the end.
        idleUntil { LocalData.isWxAppDown }
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        // A wrong password must give the error toast and must not finish the page.
        activity.findViewById<EditText>(R.id.et_psw).setText("wrong1")
        tap(activity.findViewById(R.id.cl_login))
        idleUntil { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        activity.findViewById<EditText>(R.id.et_psw).setText("123456")
        tap(activity.findViewById(R.id.cl_login))
        idleUntil { activity.isFinishing }
        // A successful login stores a token of 32 lowercase hex characters. The assertion after it
        // expects the PASSWORD preference to be left empty.
        assertTrue(LocalData.token.matches(Regex("[0-9a-f]{32}")))
        assertEquals("", com.galrolor.agriculture.utils.SPUtils.getInstance().getString(LocalData.PASSWORD))
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        // The WeChat button is tapped after LocalData.isWxAppDown has settled. Without the WeChat
        // client the button only shows the not-installed toast and starts nothing.
        tap(activity.findViewById(R.id.wx_login))
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast())
        tap(activity.findViewById(R.id.forget_password))
        assertEquals(PswActivity::class.java.name, started(activity).component!!.className)
    }

    @Test
    fun resetThePasswordClearsTheToken() {
        // The "title" extra is passed into PswActivity. The reset must send the user to login,
        // blank the token and overwrite user 1's password in the backend.
        val activity = launch<PswActivity>(Intent().putExtra("title", "忘记密码"))
        fillPhoneCodeAndPassword(activity, "13800000001", "1", "newpass")
        tap(activity.findViewById(R.id.tv_config))
        assertEquals(LoginActivity::class.java.name, next(activity).component!!.className)
        assertEquals("", LocalData.token)
        assertEquals("newpass", backend.byId("users", 1)["password"].asString)
    }

    @Test
    fun weChatSignInBindsAPhoneOrSignsIn() {
        LocalData.token = ""
        // OAuth calls are pointed at the test backend so that auth codes such as "n1" and "expert"
        // are answered by it.
        WXEntryActivity.OAUTH_BASE_URL = RetrofitClient.baseUrl
        // Builds a SendAuth response with the given code and error code. It is fed straight into
        // onResp as if it came from WeChat.
        fun reply(code: String, err: Int) = SendAuth.Resp().apply { this.code = code; errCode = err }
        val entry = launch<WXEntryActivity>()
        entry.onResp(reply("n1", BaseResp.ErrCode.ERR_OK))
        val bind = next(entry)
        assertEquals(BindingPhoneActivity::class.java.name, bind.component!!.className)
        // An unknown code leads to the binding page. The id extra is "wx" followed by the code,
        // here "wxn1".
        assertEquals("wxn1", bind.getStringExtra("id"))

        val binding = launch<BindingPhoneActivity>(bind)
        fillPhoneCodeAndPassword(binding, "13900000002", "2", "wxpass1")
        tap(binding.findViewById(R.id.tv_config))
        idleUntil { binding.isFinishing }
        assertTrue(LocalData.token.isNotEmpty())
        // Binding creates the user with the new phone and stores the "wxn1" id in unin_id, so
        // later sign-ins can match it.
        assertEquals("wxn1", backend.where("users") { it["phone"].asString == "13900000002" }.single()["unin_id"].asString)

        val known = launch<WXEntryActivity>()
        // The backend knows the "expert" code, so the entry activity goes straight to MainActivity
        // without binding.
        known.onResp(reply("expert", BaseResp.ErrCode.ERR_OK))
        assertEquals(MainActivity::class.java.name, next(known).component!!.className)
        // Denied and cancelled replies each give their own toast and make no network call.
        launch<WXEntryActivity>().onResp(reply("", BaseResp.ErrCode.ERR_AUTH_DENIED))
        assertEquals("拒绝授权", ShadowToast.getTextOfLatestToast())
        launch<WXEntryActivity>().onResp(reply("", BaseResp.ErrCode.ERR_USER_CANCEL))
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast())
        WXEntryActivity.OAUTH_BASE_URL = "http://127.0.0.1:1/" // nothing listens there: the request fails
        val failed = launch<WXEntryActivity>()
        failed.onResp(reply("n2", BaseResp.ErrCode.ERR_OK))
        // After the failed request, the entry activity must finish, and the latest dialog, the
        // loading dialog, must no longer be showing.
        idleUntil { failed.isFinishing }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mainScreenTabsHomeMineAndBack() {
        val activity = launch<MainActivity>()
        val bar = activity.findViewById<EasyNavigationBar>(R.id.navigation)
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Launching the main screen shows a popup, found by its img_cancel view. The test waits
        // for it before touching the home grid.
        idleUntil { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.img_cancel) != null } }
        val icons = rows(home.requireView().findViewById(R.id.recycler_navi), 6)
        // The sixth navigation icon shows an unread count of 1 from the backend, and the fourth
        // opens RequestActivity.
        assertEquals("1", icons[5].text(R.id.countNew1))
        tap(icons[3])
        assertEquals(RequestActivity::class.java.name, started(activity).component!!.className)

        // Switching to tab 1 must show StoreFragment and hide HomeFragment instead of keeping both
        // visible.
        tap(bar.getTab(1))
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<StoreFragment>().single().isVisible)
        assertFalse(home.isVisible)
        // A session for user 1 is set before the Mine tab opens, so its profile request loads that
        // user's nickname and counts.
        LocalData.token = backend.session(1)
        tap(bar.getTab(4))
        val mine = activity.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        idleUntil { mine.text(R.id.nick_name) == "张农" }
        assertEquals("1", mine.text(R.id.countNew2))
        // User 1 is not shown the expert entry, so ll_expert is GONE.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.ll_expert).visibility)
        tap(mine.findViewById(R.id.shopping_car))
        assertEquals(ShoppingCarActivity::class.java.name, started(activity).component!!.className)
        tap(mine.findViewById(R.id.img_setting))
        assertEquals(SettingActivity::class.java.name, started(activity).component!!.className)

        // Back on the main screen starts an intent with CATEGORY_HOME, sending the app to the
        // launcher rather than finishing.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(started(activity).hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun updateCheckDownloadsTheNewVersion() {
        // Storage permissions are granted up front, so accepting the update dialog goes straight
        // to the download.
        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch<MainActivity>()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("软件更新", shadowOf(dialog).title)
        tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        var install: Intent? = null
        // Each nextStartedActivity call takes one intent off the queue, so the loop keeps polling
        // until the ACTION_VIEW install intent appears. Its type must be the APK MIME type.
        idleUntil { install = shadowOf(activity).nextStartedActivity; install?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)).allNotifications
        // The download posts exactly one notification.
        assertEquals(1, notification.size)

        // An "update" notification_type given to UpdateReceiver must open MainActivity.
        UpdateReceiver().onReceive(activity, Intent().putExtra("notification_type", "update"))
        assertEquals(MainActivity::class.java.name, app().nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsPagesAndLogOut() {
        val activity = launch<SettingActivity>()
        // The test waits until no dialog is showing, so the taps below are not caught by a loading
        // dialog.
        idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing } }
        tap(activity.findViewById(R.id.ll_yin_shi))
        started(activity).let {
            assertEquals(CommonWebViewActivity::class.java.name, it.component!!.className)
            // The privacy entry opens CommonWebViewActivity with the policy text passed in the
            // "content" extra rather than as a URL.
            assertTrue(it.getStringExtra("content")!!.contains("隐私政策"))
        }
        tap(activity.findViewById(R.id.ll_updata_psw))
        assertEquals("修改密码", started(activity).getStringExtra("title"))
        // Logging out blanks the token and starts LoginActivity through the application context
        // rather than the activity.
        tap(activity.findViewById(R.id.ll_log_out))
        assertEquals("", LocalData.token)
        assertEquals(LoginActivity::class.java.name, app().nextStartedActivity.component!!.className)
    }
}
