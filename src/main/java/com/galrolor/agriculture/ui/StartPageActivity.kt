/*
 * Splash screen that, after privacy consent, waits briefly and then opens MainActivity when a
 * token is stored or LoginActivity otherwise, closing itself. On first launch the protocol dialog
 * decides: accepting saves consent and schedules the switch after 100 ms, declining finishes; with
 * earlier consent the delay is 1000 ms.
 */
package com.galrolor.agriculture.ui

import android.content.Intent
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.ui.login.LoginActivity
import com.galrolor.agriculture.ui.main.MainActivity
import com.galrolor.agriculture.utils.PublicUtils
import java.util.Timer
import java.util.TimerTask

class StartPageActivity : BaseActivity() {
    /**
     * Created in initView and cancelled in onDestroy.
     */
    private lateinit var timer: Timer

    override fun layoutId() = R.layout.activity_start_page

    override fun initView() {
        timer = Timer()
        if (!LocalData.isAgreePrivacy) PublicDialog.protocolDialog(this) {
            if (it) {
                LocalData.isAgreePrivacy = true
                setEvent(100)
            } else finish()
        }.show()
        else
            setEvent(1000)
    }

    private fun setEvent(delay: Long) {
        timer.schedule(object : TimerTask() {
            // Runs on the Timer's background thread.
            override fun run() {
                if (PublicUtils.isNotEmpty(LocalData.token)) startActivity(Intent(this@StartPageActivity, MainActivity::class.java))
                else startActivity(Intent(this@StartPageActivity, LoginActivity::class.java))
                // Finishing removes the splash, so Back from the next screen does not return here.
                finish()
            }
        }, delay)
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling discards a task still waiting, so no screen opens after the splash is
        // destroyed.
        timer.cancel()
    }
}
