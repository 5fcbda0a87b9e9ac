/*
 * Records an ad event by GETting its tracking URL on a new thread, without waiting for or reading
 * the answer.
 */
package com.tradplus.ads.network;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.common.event.BaseEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TrackingRequest {
    /**
     * GETs the URL on a background thread. A failure is logged, never thrown.
     */
    public static void makeTrackingHttpRequest(final String url, Context context, final BaseEvent.Name name) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only the status is read, which is what sends the request; the body is never
                    // read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // Event name and URL are logged so a failed hit can be matched to its event;
                    // nothing is retried.
                    Log.w("TradPlus", name + " tracking failed: " + url + " " + e);
                }
            }
        }).start();
    }
}
