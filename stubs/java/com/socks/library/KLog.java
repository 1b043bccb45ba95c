// Stand-in for the KLog logging library (not served): writes to Android's log.
package com.socks.library;

import android.util.Log;

public class KLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
