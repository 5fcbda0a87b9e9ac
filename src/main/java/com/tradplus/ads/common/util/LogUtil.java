/*
 * Logging helpers: ownShow logs at info and show at debug, and their tag and message arguments
 * come in opposite orders.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

public class LogUtil {
    public static void ownShow(String message, String tag) {
        Log.i(tag, message);
    }

    public static void show(String tag, String message) {
        Log.d(tag, message);
    }
}
