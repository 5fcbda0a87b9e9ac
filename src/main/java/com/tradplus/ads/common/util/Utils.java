/*
 * Hands out increasing ids starting at 1, unique only within one process run.
 */
package com.tradplus.ads.common.util;

public class Utils {
    private static long lastId;

    public static synchronized long generateUniqueId() {
        return ++lastId;
    }
}
