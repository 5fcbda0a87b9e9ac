/*
 * Runs each library job through TradPlusView against AdServerStub: a test puts a config for its
 * own unit, makes a view with newView, loads it and checks the listener result, the shown ad, its
 * size and what the server recorded. The demo adapters show their placementId, so the text of the
 * view's first child tells which waterfall network was shown. Requests, events and trackers can
 * still be running when a result arrives, so server-side counts are awaited with waitFor rather
 * than read at once.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.tradplus.ads.AdServerStub;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.network.FSAdResponse;

import org.junit.Test;

import java.util.Collections;

/**
 * One test for each job of the library, started as an app starts it.
 */
public class AdJobsTest extends AdTestBase {
    /**
     * Java's \\' becomes \' and json() turns it into \", so ad_size_info holds the size as a JSON
     * object written inside a JSON string; the banner test expects 300 and 250 to be read from it.
     */
    private static final String SIZE_300_250 = "'ad_size':1,'ad_size_info':'{\\'X\\':300,\\'Y\\':250}',";

    private static String shownText(TradPlusView view) {
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void loadsAndShowsABanner() {
        server.put("banner", config("banner", "", demo("1", "b-1", SIZE_300_250)));
        TradPlusView view = newView("banner");

        assertEquals("loaded", load(view));
        assertEquals("b-1", shownText(view));
        assertTrue(view.isReady());
        assertEquals(300, view.getAdViewController().getAdWidth());
        assertEquals(250, view.getAdViewController().getAdHeight());
    }

    @Test
    public void fallsBackAlongTheWaterfall() {
        // Network 1 answers no fill and network 2 names a network other than demo; the test
        // expects both to be passed over and network 3, which has no size fields, to be shown at
        // 320 by 50.
        server.put("fallback", config("banner", "", demo("1", "nofill-1", ""),
                "{'id':'2','name':'nowhere','config':{'placementId':'x-2'}}", demo("3", "b-3", "")));
        TradPlusView view = newView("fallback");
        assertEquals("loaded", load(view));
        assertEquals("b-3", shownText(view));
        assertEquals(320, view.getAdViewController().getAdWidth());
        assertEquals(50, view.getAdViewController().getAdHeight());

        // With every network answering no fill the load is expected to end in NO_FILL and post two
        // events; the check joins both bodies, so it does not rest on which event holds which
        // field.
        server.put("all-fail", config("banner", "", demo("1", "nofill-1", ""), demo("2", "nofill-2", "")));
        assertEquals(TradPlusErrorCode.NO_FILL, load(newView("all-fail")));
        waitFor(() -> server.events().size() == 2);
        String events = String.join("", server.events());
        assertTrue(events, events.contains("\"ec\":\"5\"") && events.contains("\"iar\":\"1\""));
    }

    @Test
    public void nativeWaitsForItsSizeAndVideoReportsItsFinish() {
        server.put("native", config("native", "", demo("1", "n-1", "")));
        TradPlusView view = newView("native");
        view.setAdFormat(AdFormat.NATIVE);
        // loadAd is called directly because no result comes yet: without a size the test expects
        // no config request for 500 ms, and only setAdSize lets the native load go ahead.
        view.loadAd();
        idle(500);
        assertEquals(0, server.configRequests("native"));
        view.getAdViewController().setAdSize(300, 200);
        waitFor(() -> heard.contains("loaded"));
        assertEquals("n-1", shownText(view));

        server.put("video", config("interstitial", "", demo("1", "v-1", "'ad_format':1,'videoFin':['@/fin'],")));
        assertEquals("loaded", load(newView("video")));
        waitFor(() -> server.hits().contains("/fin"));
    }

    @Test
    public void configErrorsAndCache() {
        // No config is put for this unit, so the server answers 404, expected as SERVER_ERROR;
        // status 1 is expected as NO_FILL and an empty 200 body as NO_CONFIG.
        assertEquals(TradPlusErrorCode.SERVER_ERROR, load(newView("unknown")));
        server.put("no-fill", json("{'status':1}"));
        assertEquals(TradPlusErrorCode.NO_FILL, load(newView("no-fill")));
        server.put("empty", "");
        assertEquals(TradPlusErrorCode.NO_CONFIG, load(newView("empty")));

        server.put("cached", config("banner", "", demo("1", "c-1", "")));
        TradPlusView cached = newView("cached");
        load(cached);
        // The second load of the same view is expected to reuse the first config, still within its
        // 3600 second expiry, so the server counts one request.
        assertEquals("loaded", load(cached));
        assertEquals(1, server.configRequests("cached"));

        // The fields add a second expires key after the 3600 that config() writes; the test relies
        // on the later 0 being used, so the config is stale from the start.
        server.put("expired", config("banner", ",'expires':0", demo("1", "e-1", "")));
        TradPlusView expired = newView("expired");
        load(expired);
        // With the stale config each load is expected to reach the server twice, so the count is 2
        // after the first load and 4 after the second.
        waitFor(() -> server.configRequests("expired") == 2);
        assertEquals("loaded", load(expired));
        waitFor(() -> server.configRequests("expired") == 4);

        // The config saved in the "flute" preferences carries a reload past a server that is gone.
        server.stop();
        assertEquals("loaded", load(expired));
        assertEquals(TradPlusErrorCode.UNSPECIFIED, load(newView("never-loaded")));
    }

    @Test
    public void frequencyCapStopsLoads() {
        // The frequency rule allows one load per 3600 second period, so each format's second load
        // within the test is expected as FREQUENCY_LIMITED.
        String capped = ",'expires':0,'frequency':{'count':1,'period':3600}";
        server.put("capped-native", config("native", capped, demo("1", "n-1", "")));
        TradPlusView nativeView = newView("capped-native");
        nativeView.setAdFormat(AdFormat.NATIVE);
        nativeView.getAdViewController().setAdSize(300, 200);
        assertEquals("loaded", load(nativeView));
        assertEquals(TradPlusErrorCode.FREQUENCY_LIMITED, load(nativeView));

        server.put("capped-banner", config("banner", capped, demo("1", "b-1", "")));
        TradPlusView banner = newView("capped-banner");
        assertEquals("loaded", load(banner));
        // Clearing the events leaves only what the limited load posts: one event, whose body must
        // carry the ec field asserted below.
        server.events().clear();
        assertEquals(TradPlusErrorCode.FREQUENCY_LIMITED, load(banner));
        waitFor(() -> server.events().size() == 1);
        assertTrue(server.events().get(0).contains("\"ec\":\"4\""));

        server.put("capped-video", config("interstitial", capped, demo("1", "v-1", "'ad_format':1,")));
        TradPlusView video = newView("capped-video");
        assertEquals("loaded", load(video));
        assertEquals(TradPlusErrorCode.FREQUENCY_LIMITED, load(video));

        // Destroying the view is expected to lift the unit's cap, and setting the unit on a new
        // view through newView to bring it back.
        nativeView.destroy();
        assertTrue(FrequencyUtils.getInstance().needFrequencyShow(activity, "capped-native"));
        newView("capped-native");
        assertFalse(FrequencyUtils.getInstance().needFrequencyShow(activity, "capped-native"));
    }

    @Test
    public void networkIdZeroLoadsNothing() {
        server.put("nothing", config("banner", "", demo("0", "z-0", "")));
        assertEquals(TradPlusErrorCode.NOTHING, load(newView("nothing")));
        waitFor(() -> server.events().size() == 1);
        assertTrue(server.events().get(0).contains("\"ec\":\"9\""));
    }

    @Test
    public void tracksRequestsClicksAndImpressions() {
        // req is a config-level tracker while imp and clk belong to the network; json() puts the
        // server URL in place of each @, so hits records the bare paths.
        server.put("tracked", config("banner", ",'expires':0,'req':['@/req']",
                demo("1", "t-1", "'imp':['@/imp'],'clk':['@/clk'],")));
        TradPlusView view = newView("tracked");
        load(view);
        // The demo TextView's click calls onAdClicked; the first load and this click are expected
        // to hit /req and /clk, and /imp only on the following load.
        view.getChildAt(0).performClick();
        waitFor(() -> server.hits().contains("/req") && server.hits().contains("/clk"));
        assertFalse(server.hits().contains("/imp"));

        load(view);
        waitFor(() -> server.hits().contains("/imp"));
    }

    @Test
    public void singleWaterfallLoadsTheMatchingNetwork() {
        // The config is handed over with setResponse instead of fetched; the count of 0 config
        // requests below shows it was used.
        FSAdResponse response = JSONHelper.parseObject(config("banner", "",
                demo("1", "s-1", ""), demo("2", "s-2", SIZE_300_250)), FSAdResponse.class);
        response.setCreateTime(System.currentTimeMillis());
        TradPlusView view = newView("single");
        TradPlusAdController controller = view.getAdViewController();
        // With a single waterfall, setPlacementId picks the network whose placementId matches,
        // s-2, so its 300 width is expected rather than network 1's default.
        controller.setSingleWaterfall(true);
        controller.setResponse(response);
        controller.setPlacementId("s-2");

        assertEquals("loaded", load(view));
        assertEquals("s-2", shownText(view));
        assertEquals(300, controller.getAdWidth());
        assertEquals(0, server.configRequests("single"));
    }

    @Test
    public void pausingRefreshCancelsTheScheduledLoad() {
        server.put("paused", config("native", "", demo("1", "p-1", "")));
        TradPlusView view = newView("paused");
        view.setAdFormat(AdFormat.NATIVE);
        // Everything here happens before the native size is known; once the window is gone,
        // setting the size is expected to start no request.
        view.loadAd();
        view.setAutoRefresh(false);
        view.setAutoRefresh(true);
        view.loadAd();
        view.dispatchWindowVisibilityChanged(View.GONE);
        view.getAdViewController().setAdSize(300, 200);
        idle(500);
        assertEquals(0, server.configRequests("paused"));
        assertFalse(view.getAdViewController().isRefreshEnabled());

        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(view.getAdViewController().isRefreshEnabled());
    }

    @Test
    public void destroyAndReloadCancelThePendingRequest() {
        server.put("pending", config("banner", "", demo("1", "d-1", "")));
        TradPlusView view = newView("pending");
        // Two loads in a row reach the server twice, yet only one result is expected at the
        // listener.
        view.loadAd();
        assertEquals("loaded", load(view));
        waitFor(() -> server.configRequests("pending") == 2);
        idle(200);
        assertEquals(1, heard.size());

        server.put("destroyed", config("banner", ",'expires':0", demo("1", "d-1", "")));
        view = newView("destroyed");
        load(view);
        waitFor(() -> server.configRequests("destroyed") == 2);
        view.loadAd();
        view.destroy();
        waitFor(() -> server.configRequests("destroyed") == 3);
        idle(200);
        // heard is not cleared between units, so 2 means each unit's first load gave one result
        // and the load cut off by destroy added none.
        assertEquals(2, heard.size());
        assertEquals(0, view.getChildCount());
        view.loadAd();
        idle(200);
        assertEquals(3, server.configRequests("destroyed"));
    }

    @Test
    public void adReportSummarisesTheConfig() {
        server.put("report", config("banner", "", demo("1", "r-1", "")));
        TradPlusView view = newView("report");
        assertNull(view.getAdViewController().createAdReport());
        load(view);
        String report = view.getAdViewController().createAdReport().toString();
        assertTrue(report, report.contains("report") && report.contains("banner") && report.contains("demo (r-1)")
                && report.contains(activity.getPackageName()));
    }

    @Test
    public void localExtrasAndCustomClassReachTheAdapter() {
        server.put("custom", config("banner", "", demo("1", "x-1",
                "'customClass':'" + RecordingAdapter.class.getName() + "',")));
        TradPlusView view = newView("custom");
        view.setLocalExtras(Collections.singletonMap("age", 30));

        assertEquals("loaded", load(view));
        // The maps are kept in static fields, so these read the last load through
        // RecordingAdapter. The config sets no passScan, so its keep value is expected to be added
        // on the way to the adapter.
        assertEquals(30, RecordingAdapter.localExtras.get("age"));
        assertEquals("x-1", RecordingAdapter.serverExtras.get("placementId"));
        assertEquals("keep", RecordingAdapter.serverExtras.get("passScan"));
    }

    @Test
    public void noConnectivityMakesNoRequest() {
        // The permission is granted so the network state can be read, then no active network is
        // reported; loadAd is expected to send nothing and call no listener.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.put("offline", config("banner", "", demo("1", "o-1", "")));
        newView("offline").loadAd();
        idle(300);
        assertEquals(0, server.configRequests("offline"));
        assertTrue(heard.isEmpty());
    }
}
