/*
 * Base error for config failures, a checked Exception handed to OnConfigListener.onFailed rather
 * than thrown; it carries no message.
 */
package com.tradplus.ads.volley;

public class VolleyError extends Exception {
    /**
     * Null when no HTTP answer came.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        this(null);
    }

    public VolleyError(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
    }
}
