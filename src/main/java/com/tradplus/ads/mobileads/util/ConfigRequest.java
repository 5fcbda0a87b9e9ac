/*
 * Built for one ad unit and given a listener, then started with request: a new thread GETs
 * /config, sorts the outcome into a parsed response or an error, and posts the answer to the main
 * thread. There the cancel flag from FSAdRequest is checked first, so a cancel made before the
 * answer runs drops both the listener call and the save. Status 0 succeeds; 1 and 2 become no-fill
 * and warm-up errors carrying the server's refresh time; any other status is a bad body.
 */
package com.tradplus.ads.mobileads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.network.FSAdRequest;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.MoPubNetworkError;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.volley.NetworkResponse;
import com.tradplus.ads.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Fetches an ad unit's config from the server on a background thread and answers on the main
 * thread, unless cancelled by then.
 */
public class ConfigRequest extends FSAdRequest {
    private final Context context;
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set this before request: answer calls it without checking for null.
     */
    private OnConfigListener listener;

    public ConfigRequest(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setOnConfigListener(OnConfigListener listener) {
        this.listener = listener;
    }

    public void request() {
        request(false);
    }

    /**
     * With save, a config of status 0 is stored in the "flute" preferences and in the config
     * cache.
     */
    public void request(final boolean save) {
        // The unit id is URL-encoded so characters like spaces or & stay inside the query value;
        // the server URL is read here, when request is called, not later on the thread.
        final String url = TradPlus.getServerUrl() + "/config?unit=" + URLEncoder.encode(this.adUnitId, StandardCharsets.UTF_8);
        // Each call starts its own thread and returns at once.
        new Thread(new Runnable() {
            public void run() {
                fetch(url, save);
            }
        }).start();
    }

    private void fetch(String url, boolean save) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the status opens the connection; an unreachable server throws IOException
            // here.
            int statusCode = connection.getResponseCode();
            // Any 4xx or 5xx becomes a VolleyError carrying that status without the body being
            // read; lower statuses go on to read the body.
            if (statusCode >= 400) {
                answer(null, null, new VolleyError(new NetworkResponse(statusCode)));
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is held in memory, and try-with-resources closes the stream even
                // if reading fails.
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            answer(null, null, new VolleyError());
            return;
        }
        FSAdResponse response;
        try {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException, which maps to
            // BAD_BODY.
            response = JSONHelper.parseObject(body, FSAdResponse.class);
        } catch (RuntimeException e) {
            answer(null, null, new MoPubNetworkError(MoPubNetworkError.Reason.BAD_BODY, null));
            return;
        }
        // An empty body parses to null and, with no error given, reaches the listener's onSuccess
        // as null.
        if (response == null) {
            answer(null, null, null);
            return;
        }
        // Stamped with device time on arrival, since the response's expires counts seconds from
        // this moment.
        response.setCreateTime(System.currentTimeMillis());
        // A missing status stays null in the Integer and is treated as -1, which falls through to
        // BAD_BODY.
        int status = response.getStatus() != null ? response.getStatus() : -1;
        if (status == 0) {
            // The raw body is passed on only with save, so only then does answer store it.
            answer(response, save ? body : null, null);
        } else if (status == 1) {
            // The server's refreshTimeMillis travels on the error and is null if the JSON had
            // none.
            answer(null, null, new MoPubNetworkError(MoPubNetworkError.Reason.NO_FILL, response.getRefreshTimeMillis()));
        } else if (status == 2) {
            answer(null, null, new MoPubNetworkError(MoPubNetworkError.Reason.WARMING_UP, response.getRefreshTimeMillis()));
        } else {
            answer(null, null, new MoPubNetworkError(MoPubNetworkError.Reason.BAD_BODY, null));
        }
    }

    /**
     * A body to save is stored before the listener hears of the response.
     */
    private void answer(final FSAdResponse response, final String bodyToSave, final VolleyError error) {
        // Posting moves both the save and the listener call onto the main thread, so listeners may
        // touch views directly.
        this.mainHandler.post(new Runnable() {
            public void run() {
                // Checked on the main thread just before delivery, so a cancel made while the
                // request was in flight drops the answer entirely, save included.
                if (isCanceled()) {
                    return;
                }
                if (error != null) {
                    listener.onFailed(error);
                    return;
                }
                if (bodyToSave != null) {
                    save(response, bodyToSave);
                }
                listener.onSuccess(response);
            }
        });
    }

    private void save(FSAdResponse response, String body) {
        // The raw body is kept under the unit id, replacing any earlier config.
        context.getSharedPreferences("flute", Context.MODE_PRIVATE).edit().putString(adUnitId, body).apply();
        // An existing entry is reused so keys other than expires and content, such as countCache,
        // survive the update.
        HashMap<String, Object> entry = TradPlus.getConfigCache().get(adUnitId);
        if (entry == null) {
            entry = new HashMap<>();
        }
        // Absolute expiry in milliseconds: createTime 1000000 with expires 3600 gives 1000000 +
        // 3600 * 1000 = 4600000.
        entry.put("expires", response.getCreateTime() + response.getExpires() * 1000);
        entry.put("content", response);
        // Needed for a new entry; for a reused one it only refreshes its place in the LRU order.
        TradPlus.getConfigCache().put(adUnitId, entry);
    }
}
