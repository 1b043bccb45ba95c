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

/** Runs the main looper until [done] holds (replies arrive from OkHttp's threads). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(5)
    }
}
