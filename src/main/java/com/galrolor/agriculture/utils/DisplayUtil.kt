package com.galrolor.agriculture.utils

import android.content.Context

/**
 * Holds only static helpers. The private constructor and the throwing init block stop any instance
 * from being created.
 */
class DisplayUtil private constructor() {

    init {
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        /**
         * Convert px to dp, then according to the resolution
         * from the field strength to ensure the same proportion
         */
        fun px2dip(context: Context, pxValue: Float): Int {
            val scale: Float = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest value, but only for non-negative
            // input. For example, 25px at density 2.0 gives 12.5 + 0.5, which becomes 13.
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * Convert dp to px, then according to the resolution
         * from the field strength to ensure the same proportion
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            val scale: Float = context.resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }

        /**
         * Convert px to sp font size on the display
         */
        fun px2sp(context: Context, pxValue: Float): Int {
            // scaledDensity includes the user's font-size setting, so sp results follow it, while
            // the dp helpers do not.
            val fontScale: Float = context.resources.displayMetrics.scaledDensity
            return (pxValue / fontScale + 0.5f).toInt()
        }

        /**
         * Convert sp font size on the display on px
         */
        fun sp2px(context: Context, spValue: Float): Int {
            val fontScale: Float = context.resources.displayMetrics.scaledDensity
            return (spValue * fontScale + 0.5f).toInt()
        }
    }
}
