/*
 * Event payload serialized by Gson with the field names as JSON keys; event and app are fixed at
 * construction, the rest come from setters.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

/**
 * An event for the server: event id, app package, unit (luid), network id (as) and network
 * placement (asu).
 */
public class BaseRequest {
    private final String event;
    private final String app;
    private String luid;
    private String as;
    private String asu;

    public BaseRequest(Context context, String event) {
        this.event = event;
        // The package name is taken once, here.
        this.app = context.getPackageName();
    }

    /**
     * Setters overwrite; a field never set stays null and is left out of the JSON.
     */
    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }
}
