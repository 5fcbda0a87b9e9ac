package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

/**
 * Show event: unit (luid), network id (as), network placement (asu) and event code (ec).
 */
public class ShowRequest {
    private final String event;
    private final String app;
    private String luid;
    private String as;
    private String asu;
    private String ec;

    public ShowRequest(Context context, String event) {
        this.event = event;
        this.app = context.getPackageName();
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }
}
