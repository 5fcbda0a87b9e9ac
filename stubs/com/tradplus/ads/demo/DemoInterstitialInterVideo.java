/*
 * Stand-in for an ad network's interstitial video adapter (an ad service, not rebuilt here): loads
 * as DemoBanner does, and reports the video finished once its view is attached to a window, as a
 * video that has played when shown.
 */
package com.tradplus.ads.demo;

import android.view.View;

public class DemoInterstitialInterVideo extends DemoBanner {
    @Override
    protected void onAdCreated(View ad, final Listener listener) {
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                listener.onVideoFinished();
            }

            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
