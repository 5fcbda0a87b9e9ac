/*
 * Writes fixed load-status messages to the Android info log under the tag TradPlus, each followed
 * by a caller's detail.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

public class CustomLogUtils {
    private static final CustomLogUtils instance = new CustomLogUtils();

    public enum TradPlusLog {
        LOAD_LOADING_ADS("Loading ads"),
        LOAD_FAILED_FREQUENCYLIMIT("Load failed, frequency limit reached"),
        LOAD_FAILED_NOTHING("Load failed, no network to load");

        private final String message;

        TradPlusLog(String message) {
            this.message = message;
        }
    }

    public static CustomLogUtils getInstance() {
        return instance;
    }

    /**
     * Output is "<message>: <detail>", e.g. LOAD_FAILED_NOTHING with "unit1" gives "Load failed,
     * no network to load: unit1".
     */
    public void log(TradPlusLog log, String detail) {
        Log.i("TradPlus", log.message + ": " + detail);
    }

    /**
     * Same output with the arguments in the other order.
     */
    public void log(String detail, TradPlusLog log) {
        log(log, detail);
    }
}
