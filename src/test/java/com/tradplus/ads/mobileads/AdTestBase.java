/*
 * Gives the job and rule tests a fresh AdServerStub for each test, with the ads.server system
 * property pointing at it before any view is made, and an Activity built by Robolectric. Views
 * made by newView add each listener result to heard; load, waitFor and idle then let real time
 * pass for background HTTP work while advancing the main looper for delayed main-thread work.
 * config, json and demo build the JSON that the server hands out.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tradplus.ads.AdServerStub;
import com.tradplus.ads.demo.DemoBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server with ads.server pointing at it, makes views on an Activity and waits
 * on the main looper. Each test uses its own ad unit ids: the library's caches live as long as the
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected AdServerStub server;
    protected Activity activity;
    /** What the views' AdListeners heard: "loaded" or the error code. */
    protected final List<Object> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub();
        // Set again for each test, since each server binds a free port of its own.
        System.setProperty("ads.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected TradPlusView newView(String unit) {
        TradPlusView view = new TradPlusView(activity);
        // setContentView replaces the activity's content, so only the newest view is attached to
        // the window.
        activity.setContentView(view);
        view.setAdListener(new TradPlusView.AdListener() {
            public void onAdLoaded(TradPlusView v) {
                heard.add("loaded");
            }

            public void onAdFailed(TradPlusView v, TradPlusErrorCode errorCode) {
                heard.add(errorCode);
            }
        });
        view.getAdViewController().setAdUnitId2(unit);
        return view;
    }

    /** Loads the view and returns what its listener hears. */
    protected Object load(TradPlusView view) {
        // The result is read by position: the first entry after the call is returned even if more
        // arrive during the trailing 100 ms idle, which gives work that follows the callback time
        // to run.
        int before = heard.size();
        view.loadAd();
        waitFor(() -> heard.size() > before);
        idle(100);
        return heard.get(before);
    }

    protected void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idle(10), about five seconds of real time, before the timeout
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets background work and the main looper run for about that many milliseconds. */
    protected void idle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The looper's clock moves only through idleFor, 10 ms per round, so delayed
            // main-thread tasks fall due in step with the real sleeps that give background threads
            // their time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A config of status 0 that expires in an hour; ' stands for " and @ for the server's URL. */
    protected String config(String adType, String fields, String... networks) {
        return json("{'status':0,'expires':3600,'adType':'" + adType + "','waterfall':["
                + String.join(",", networks) + "]" + fields + "}");
    }

    protected String json(String text) {
        // Every ' and @ is replaced, so a quote meant to stay inside a JSON string value needs a
        // backslash before it, as SIZE_300_250 does.
        return text.replace('\'', '"').replace("@", server.url());
    }

    /** A network of the demo adapters; fields, if any, end with a comma. */
    protected static String demo(String id, String placementId, String fields) {
        return "{'id':'" + id + "','name':'demo'," + fields + "'config':{'placementId':'" + placementId + "'}}";
    }

    /** A network adapter that keeps the extras it was given. */
    public static class RecordingAdapter extends DemoBanner {
        /**
         * Static, so the values outlive whatever adapter instance the library makes and keep the
         * last load through this class in the process.
         */
        static Map<String, Object> localExtras;
        static Map<String, String> serverExtras;

        @Override
        public void loadAd(Context context, Listener listener, Map<String, Object> local, Map<String, String> server) {
            localExtras = local;
            serverExtras = server;
            super.loadAd(context, listener, local, server);
        }
    }
}
