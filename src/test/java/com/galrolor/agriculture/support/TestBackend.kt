package com.galrolor.agriculture.support

import android.os.Looper
import backend.Backend
import com.galrolor.agriculture.retrofit.RetrofitClient
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, one per test JVM, back at its seed data for each test. */
object TestBackend {
    private val backend: Backend by lazy { Backend(0) }

    fun fresh(): Backend {
        backend.reset()
        RetrofitClient.baseUrl = backend.baseUrl()
        return backend
    }
}

/** Runs the main looper, frames included, until [done] holds (replies arrive from OkHttp's threads). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) {
            throw AssertionError("timed out waiting; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        }
        Thread.sleep(5)
    }
}

/** A user's tap: the app's click guard drops taps closer than its interval, so time moves on first. */
fun tap(view: android.view.View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The row views of a list once it has laid out [count] rows. */
fun rows(list: androidx.recyclerview.widget.RecyclerView, count: Int): List<android.view.View> {
    idleUntil {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        list.childCount >= count
    }
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** A shown [row] of [list] bound again to item [then], as a row scrolled off is reused. */
fun rebound(list: androidx.recyclerview.widget.RecyclerView, row: android.view.View, then: Int): android.view.View {
    @Suppress("UNCHECKED_CAST")
    val adapter = list.adapter as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
    adapter.bindViewHolder(list.getChildViewHolder(row), then)
    return row
}

fun android.view.View.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()

fun android.app.Activity.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()

/** Picks row [index] of the wheel picker dialog on top and confirms it. */
fun pick(index: Int) {
    val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    val wheel = picker.findViewById<android.view.ViewGroup>(com.galrolor.agriculture.R.id.options1)
    (wheel.getChildAt(0) as android.widget.ListView).performItemClick(null, index, index.toLong())
    tap(picker.findViewById(com.galrolor.agriculture.R.id.tv_config))
}

/** The view of a pager's page [index]. */
fun page(pager: androidx.viewpager.widget.ViewPager, index: Int): android.view.View =
    (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(index).requireView()

/** The text of the last points dialog shown, once one shows. */
fun points(): String {
    val dialogs = { org.robolectric.shadows.ShadowDialog.getShownDialogs()
        .mapNotNull { it.findViewById<android.widget.TextView>(com.galrolor.agriculture.R.id.tv_integral) } }
    idleUntil { dialogs().isNotEmpty() }
    return dialogs().last().text.toString()
}

/** The next screen [activity] starts, once it starts one. */
fun next(activity: android.app.Activity): android.content.Intent {
    var intent: android.content.Intent? = null
    idleUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
    return intent!!
}
