/*
 * The contract between the SDK and a network adapter: the SDK calls loadAd with its listener and
 * extras, and the adapter reports a loaded view, a failure, a click or a finished video back
 * through that listener.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A network adapter. The class is found by name (CustomClassResolver) and created by reflection,
 * so it needs a public no-argument constructor.
 */
public interface CustomEvent {
    /**
     * serverExtras are the waterfall network's config; localExtras are what the app gave
     * TradPlusView.setLocalExtras.
     */
    void loadAd(Context context, Listener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    interface Listener {
        void onAdLoaded(View ad);

        void onAdFailed(TradPlusErrorCode errorCode);

        void onAdClicked();

        void onVideoFinished();
    }
}
