/*
 * Walks the app's start-up path on Robolectric against the test backend and prints each screen it
 * reaches: the start page and its privacy dialog, login with seeded credentials, then every
 * main-screen tab with the fragment it shows. Each following screen is built from the intent the
 * screen before it started, so the walk depends on every screen launching the next one.
 */
package com.galrolor.agriculture

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.next
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.ui.StartPageActivity
import com.galrolor.agriculture.ui.login.LoginActivity
import com.galrolor.agriculture.ui.main.MainActivity
import com.next.easynavigation.view.EasyNavigationBar
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its users do, on Robolectric against the backend stand-in, and prints the
 * screens it passes through (README: "Start the app"). Not part of the test suite.
 */
class AppStart : AppTest() {

    private fun show(screen: String, detail: String = "") = println("[app] $screen $detail".trimEnd())

    /**
     * Waits until from starts a screen, then builds that intent's activity and runs it through
     * create, start, resume and visible.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        return Robolectric.buildActivity(cls, next(from)).setup().get()
    }

    @Test
    fun start() {
        // Clears any stored token so the walk starts signed out.
        LocalData.token = ""
        println("[app] backend stand-in at " + com.galrolor.agriculture.retrofit.RetrofitClient.baseUrl)
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        show("StartPageActivity")
        val privacy = ShadowDialog.getLatestDialog()
        show("  privacy dialog:", privacy.findViewById<TextView>(R.id.tvHint).text.toString())
        tap(privacy.findViewById(R.id.btn_confirm))
        val login = follow(start, LoginActivity::class.java)
        show("LoginActivity", "(13800000001 / 123456)")
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<EditText>(R.id.et_psw).setText("123456")
        tap(login.findViewById(R.id.cl_login))
        val main = follow(login, MainActivity::class.java)
        show("MainActivity")
        val bar = main.findViewById<EasyNavigationBar>(R.id.navigation)
        for (i in 0 until 5) {
            tap(bar.getTab(i))
            val tab = (bar.getTab(i) as TextView).text
            // The first visible fragment is taken as the tab's page, and first throws if no
            // fragment is visible.
            val shown = main.supportFragmentManager.fragments.first { it.isVisible }
            show("  tab $tab:", shown.javaClass.simpleName)
        }
    }
}
