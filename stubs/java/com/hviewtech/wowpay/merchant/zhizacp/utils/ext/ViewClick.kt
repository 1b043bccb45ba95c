// Stand-in for the click extension of an outside utility library (not served): a click listener
// that drops a repeat tap coming within `interval` milliseconds of the last one it ran.
package com.hviewtech.wowpay.merchant.zhizacp.utils.ext

import android.os.SystemClock
import android.view.View

fun <T : View> T?.click(interval: Long = 500L, block: (T) -> Unit) {
    val view = this ?: return
    var last: Long? = null
    view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= interval) {
            last = now
            block(view)
        }
    }
}
