/*
 * Adds ec to the base fields; while unset it is null and Gson leaves it out.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

/**
 * Show event, with its event code (ec).
 */
public class ShowRequest extends BaseRequest {
    private String ec;

    public ShowRequest(Context context, String event) {
        super(context, event);
    }

    public void setEc(String ec) {
        this.ec = ec;
    }
}
