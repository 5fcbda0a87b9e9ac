/*
 * Adds iar, a string rather than a boolean, to the base fields; it is left out of the JSON while
 * unset.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

/**
 * Ready event, with whether the ad is ready (iar).
 */
public class ReadyRequest extends BaseRequest {
    private String iar;

    public ReadyRequest(Context context, String event) {
        super(context, event);
    }

    public void setIar(String iar) {
        this.iar = iar;
    }
}
