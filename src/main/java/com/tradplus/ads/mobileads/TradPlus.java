/*
 * Process-wide state shared by the SDK: two in-memory caches keyed by ad unit id, and the server
 * address.
 */
package com.tradplus.ads.mobileads;

import android.util.LruCache;

import java.util.HashMap;

public class TradPlus {
    /**
     * Each cache holds at most 64 units and drops the least recently used when full; being static,
     * both last as long as the process.
     */
    private static final LruCache<String, HashMap<String, Object>> configCache = new LruCache<>(64);
    private static final LruCache<String, String> frequencyCache = new LruCache<>(64);

    /**
     * Each ad unit's entry holds "expires" (absolute, in milliseconds), "content" (the config) and
     * "countCache".
     */
    public static LruCache<String, HashMap<String, Object>> getConfigCache() {
        return configCache;
    }

    /**
     * Each ad unit's frequency as JSON.
     */
    public static LruCache<String, String> getFrequencyCache() {
        return frequencyCache;
    }

    /**
     * The ad platform server's base URL: the Java system property "ads.server", read at each
     * request.
     */
    public static String getServerUrl() {
        // Falls back to a local address when the property is unset; since it is read each time,
        // changing the property affects the next request.
        return System.getProperty("ads.server", "http://localhost:8080");
    }
}
