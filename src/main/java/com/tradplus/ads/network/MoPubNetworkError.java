/*
 * An error for a config the server answered but that gives no ad: no fill, warming up, or an
 * unreadable body, with the server's refresh time when one was sent.
 */
package com.tradplus.ads.network;

import com.tradplus.ads.volley.VolleyError;

public class MoPubNetworkError extends VolleyError {
    public enum Reason {
        NO_FILL,
        WARMING_UP,
        BAD_BODY
    }

    private final Reason reason;
    /**
     * Null for BAD_BODY and when the server sent none; networkResponse is always null here, since
     * the implicit super() passes none.
     */
    private final Integer refreshTimeMillis;

    public MoPubNetworkError(Reason reason, Integer refreshTimeMillis) {
        this.reason = reason;
        this.refreshTimeMillis = refreshTimeMillis;
    }

    public Reason getReason() {
        return this.reason;
    }

    public Integer getRefreshTimeMillis() {
        return this.refreshTimeMillis;
    }
}
