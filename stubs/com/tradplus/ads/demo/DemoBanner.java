/*
 * Stand-in for an ad network's banner adapter (an ad service, not rebuilt here), found by
 * CustomClassResolver from the network name "demo". A placementId that starts with "nofill" fails
 * with NO_FILL; any other loads a TextView that shows the placementId and reports its clicks.
 */
package com.tradplus.ads.demo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tradplus.ads.mobileads.CustomEvent;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.Map;

public class DemoBanner implements CustomEvent {
    @Override
    public void loadAd(Context context, final Listener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        String placementId = serverExtras.get("placementId");
        if (placementId != null && placementId.startsWith("nofill")) {
            listener.onAdFailed(TradPlusErrorCode.NO_FILL);
            return;
        }
        TextView ad = new TextView(context);
        ad.setText(placementId);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onAdClicked();
            }
        });
        onAdCreated(ad, listener);
        listener.onAdLoaded(ad);
    }

    /**
     * Where an ad type with more to report hooks in.
     */
    protected void onAdCreated(View ad, Listener listener) {
    }
}
