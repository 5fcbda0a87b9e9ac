/*
 * Sends ad events to the server as JSON: a request object such as a ReadyRequest or ShowRequest is
 * serialized on the caller's thread and posted from a new thread, with no answer passed back. One
 * shared instance serves the whole app.
 */
package com.tradplus.ads.pushcenter;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.mobileads.TradPlus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PushCenter {
    private static final PushCenter instance = new PushCenter();

    public static PushCenter getInstance() {
        return instance;
    }

    /**
     * POSTs the request as JSON to the server's /event on a background thread. A failure is
     * logged.
     */
    public void sendMessageToCenter(Context context, Object request) {
        final String url = TradPlus.getServerUrl() + "/event";
        // Serializing before the thread starts fixes the event's content now, so setter calls on
        // the request afterwards don't change what is sent; Gson leaves unset fields such as luid,
        // as or asu out.
        final byte[] body = JSONHelper.toJSON(request).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Without setDoOutput, getOutputStream would throw a ProtocolException instead
                    // of sending a body.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Reading the status completes the exchange; the response body is ignored.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // The event is logged and dropped; nothing is retried.
                    Log.w("PushCenter", "event not sent: " + e);
                }
            }
        }).start();
    }
}
