/*
 * Writes debug and info messages to the Android log under the fixed tag MoPub.
 */
package com.tradplus.ads.common.logging;

import android.util.Log;

public class MoPubLog {
    private static final String TAG = "MoPub";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
