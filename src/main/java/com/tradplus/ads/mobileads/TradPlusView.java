/*
 * Forwards its public calls to a TradPlusAdController, which holds the ad unit and works through
 * the waterfall; the controller calls loadCustomEvent for each network, and every adapter answers
 * through one shared listener. A loaded ad marks controller and view ready, goes to the controller
 * to be shown, then the app is told; a failure clears the controller's readiness and asks it to
 * try the next network. Refresh pauses and resumes with the window's visibility.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.common.AdFormat;

import java.util.Map;

/**
 * The view an app adds to its layout. It loads its ad unit's networks through their CustomEvent
 * adapters and shows the ad that loads.
 */
public class TradPlusView extends FrameLayout {
    /**
     * Built in the constructor with this view, so it exists before any other call reaches it.
     */
    private final TradPlusAdController controller;
    private AdFormat adFormat = AdFormat.BANNER;
    /**
     * Both layout names are only stored and returned as given; nothing in this class reads them.
     */
    private String adLayoutName;
    private String adLayoutNameEx;
    /**
     * Within this class only a load success sets it, always to true.
     */
    private boolean ready;
    private AdListener adListener;

    /**
     * One listener serves every adapter this view creates, so an answer from any network goes
     * through the same steps.
     */
    private final CustomEvent.Listener customEventListener = new CustomEvent.Listener() {
        public void onAdLoaded(View ad) {
            // Readiness is set before the ad is shown and before the app's onAdLoaded, so the app
            // sees isReady true in its callback.
            controller.setAdReady(true);
            setFluteViewReady(true);
            controller.showAdView(ad);
            if (adListener != null) {
                adListener.onAdLoaded(TradPlusView.this);
            }
        }

        public void onAdFailed(TradPlusErrorCode errorCode) {
            // The app's onAdFailed isn't called here; only adFailed calls it.
            controller.setAdReady(false);
            controller.tryNextNetwork(errorCode);
        }

        public void onAdClicked() {
            controller.trackClicks();
        }

        public void onVideoFinished() {
            controller.trackVideoFinish();
        }
    };

    public interface AdListener {
        void onAdLoaded(TradPlusView view);

        void onAdFailed(TradPlusView view, TradPlusErrorCode errorCode);
    }

    public TradPlusView(Context context) {
        super(context);
        this.controller = new TradPlusAdController(context, this);
    }

    public TradPlusAdController getAdViewController() {
        return this.controller;
    }

    public String getAdUnitId() {
        return this.controller.getAdUnitId();
    }

    public String getAdType() {
        return this.controller.getAdType();
    }

    public AdFormat getAdFormat() {
        return this.adFormat;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public String getAdLayoutName() {
        return this.adLayoutName;
    }

    public String getAdLayoutNameEx() {
        return this.adLayoutNameEx;
    }

    public void setAdLayoutName(String name, String nameEx) {
        this.adLayoutName = name;
        this.adLayoutNameEx = nameEx;
    }

    public boolean isReady() {
        return this.ready;
    }

    void setFluteViewReady(boolean ready) {
        this.ready = ready;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.controller.setExtras(localExtras);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.controller.setRefreshEnabled(autoRefresh);
    }

    /**
     * The controller's reloadAd runs the load; the example sets the ad unit on the controller with
     * setAdUnitId2 beforehand.
     */
    public void loadAd() {
        this.controller.reloadAd();
    }

    /**
     * Stops the controller first, then removes whatever ad is shown from this view.
     */
    public void destroy() {
        this.controller.destroy();
        removeAllViews();
    }

    /**
     * Package-private, so only code in this package reports a final failure to the app; with no
     * listener set the failure is dropped.
     */
    void adFailed(TradPlusErrorCode errorCode) {
        if (this.adListener != null) {
            this.adListener.onAdFailed(this, errorCode);
        }
    }

    /**
     * A class that can't be created as a CustomEvent counts as that network failing.
     */
    void loadCustomEvent(String className, Map<String, String> serverExtras) {
        // The request is tracked before the class is even created, so a class that can't be made
        // still counts as one request.
        this.controller.trackRequests();
        CustomEvent customEvent;
        try {
            // Needs a public no-argument constructor; a missing class, a class that isn't a
            // CustomEvent (a ClassCastException) and a throwing constructor all land in the catch
            // below.
            customEvent = (CustomEvent) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Going through the shared listener makes this act like the adapter's own failure:
            // readiness is cleared and the next network is tried.
            this.customEventListener.onAdFailed(TradPlusErrorCode.UNSPECIFIED);
            return;
        }
        // The controller's current extras go as localExtras and the network's config as
        // serverExtras.
        customEvent.loadAd(getContext(), this.customEventListener, this.controller.getExtras(), serverExtras);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Refresh runs only while the window is visible; INVISIBLE and GONE both pause it.
        if (visibility == VISIBLE) {
            this.controller.resumeRefresh();
        } else {
            this.controller.pauseRefresh();
        }
    }
}
