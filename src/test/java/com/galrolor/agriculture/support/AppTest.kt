package com.galrolor.agriculture.support

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import backend.Backend
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** A test against the backend stand-in, signed in as user 1 (张农). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend

    @Before
    fun signIn() {
        backend = TestBackend.fresh()
        LocalData.token = backend.session(1)
    }

    /**
     * Lets requests and picture loads still on their way finish under this test, so that no reply
     * reaches the next one: the worker threads must stay idle for a moment, as a task just handed
     * to one has not woken it yet.
     */
    @After
    fun settle() {
        var idleSince = Long.MAX_VALUE
        idleUntil {
            val busy = Thread.getAllStackTraces().keys.any {
                (it.name.startsWith("RxCachedThreadScheduler") || it.name.startsWith("glide-")) && it.state == Thread.State.RUNNABLE
            }
            idleSince = if (busy) Long.MAX_VALUE else minOf(idleSince, System.currentTimeMillis())
            System.currentTimeMillis() - idleSince >= 200
        }
    }

    /** Starts a screen; its first frame comes before any reply, as the network is slower than a frame. */
    inline fun <reified T : Activity> launch(intent: Intent = Intent()): T = screen<T>(intent).get()

    /** [launch], keeping the screen's controller (to turn the screen, say). */
    inline fun <reified T : Activity> screen(intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent).create().start().postCreate(null).visible()
            .also { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }.resume()

    /** The next screen [activity] started, by class name, with its intent. */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** Shows [fragment] in a plain screen of the app, as a tab shows it. */
    fun <F : Fragment> host(fragment: F): F {
        val activity = launch<CommonWebViewActivity>()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return fragment
    }
}
