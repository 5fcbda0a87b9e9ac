/*
 * Gets ConfigRequest's result on the main thread; onSuccess may get null for an empty body.
 */
package com.tradplus.ads.network;

import com.tradplus.ads.volley.VolleyError;

public interface OnConfigListener {
    void onSuccess(FSAdResponse response);

    void onFailed(VolleyError error);
}
