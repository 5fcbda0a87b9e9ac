/*
 * Checks on their own the rules the jobs rest on: how TradPlusAdController maps load errors to
 * TradPlusErrorCode, how CustomClassResolver names adapter classes and how FrequencyUtils counts
 * saved loads within a period.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.network.FSFrequency;
import com.tradplus.ads.network.MoPubNetworkError;
import com.tradplus.ads.volley.NetworkResponse;
import com.tradplus.ads.volley.VolleyError;

import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class AdRulesTest extends AdTestBase {
    @Test
    public void parseErrorCode() {
        assertEquals(TradPlusErrorCode.NO_FILL, TradPlusAdController.parseErrorCode(
                new MoPubNetworkError(MoPubNetworkError.Reason.NO_FILL, null), activity));
        assertEquals(TradPlusErrorCode.WARMUP, TradPlusAdController.parseErrorCode(
                new MoPubNetworkError(MoPubNetworkError.Reason.WARMING_UP, null), activity));
        assertEquals(TradPlusErrorCode.UNSPECIFIED, TradPlusAdController.parseErrorCode(
                new MoPubNetworkError(MoPubNetworkError.Reason.BAD_BODY, null), activity));
        // A VolleyError with a response maps by its status: 500 is expected as SERVER_ERROR while
        // 302 falls to UNSPECIFIED, as does a VolleyError with no response while a network is up.
        assertEquals(TradPlusErrorCode.SERVER_ERROR, TradPlusAdController.parseErrorCode(
                new VolleyError(new NetworkResponse(500)), activity));
        assertEquals(TradPlusErrorCode.UNSPECIFIED, TradPlusAdController.parseErrorCode(
                new VolleyError(new NetworkResponse(302)), activity));
        assertEquals(TradPlusErrorCode.UNSPECIFIED, TradPlusAdController.parseErrorCode(new VolleyError(), activity));
        // Connectivity is cut only after the cases above, so the same bare VolleyError is expected
        // as NO_CONNECTION once no network is active.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(TradPlusErrorCode.NO_CONNECTION, TradPlusAdController.parseErrorCode(new VolleyError(), activity));
    }

    @Test
    public void customClassResolver() {
        // The network name, lower-cased, is the package and, capitalised with the rest
        // lower-cased, the start of the class; each dash-separated part of the type follows with
        // its first letter raised, so AdMob with native-draw-list gives admob.AdmobNativeDrawList
        // and interVideo keeps its capital V.
        assertEquals("com.tradplus.ads.demo.DemoBanner", CustomClassResolver.getCustomClassName("demo", "banner"));
        assertEquals("com.tradplus.ads.admob.AdmobNativeDrawList",
                CustomClassResolver.getCustomClassName("AdMob", "native-draw-list"));
        assertEquals("com.tradplus.ads.demo.DemoInterstitialFullscreenInterVideo",
                CustomClassResolver.getCustomClassName("demo", "interstitial-fullscreen-interVideo"));
    }

    @Test
    public void frequencyUtilsCountsLoadsInThePeriod() throws Exception {
        FrequencyUtils frequencyUtils = FrequencyUtils.getInstance();
        // Count 1, period 1 second (the 1100 ms sleep shows the unit): one saved load still allows
        // a show, a second does not.
        frequencyUtils.saveFrequency(activity, JSONHelper.parseObject("{\"count\":1,\"period\":1}", FSFrequency.class), "rule-unit");
        frequencyUtils.saveFrequencyLoadTime(activity, "rule-unit");
        assertTrue(frequencyUtils.needFrequencyShow(activity, "rule-unit"));
        frequencyUtils.saveFrequencyLoadTime(activity, "rule-unit");
        assertFalse(frequencyUtils.needFrequencyShow(activity, "rule-unit"));

        // The sleep is real time and passes the period, so the two earlier loads are expected to
        // stop counting.
        Thread.sleep(1100);
        assertTrue(frequencyUtils.needFrequencyShow(activity, "rule-unit"));
        frequencyUtils.saveFrequencyLoadTime(activity, "rule-unit");
        frequencyUtils.saveFrequencyLoadTime(activity, "rule-unit");
        assertFalse(frequencyUtils.needFrequencyShow(activity, "rule-unit"));

        // A count of 0 and a null rule are both expected to allow a show even with loads saved.
        frequencyUtils.saveFrequency(activity, JSONHelper.parseObject("{\"count\":0,\"period\":60}", FSFrequency.class), "rule-unit");
        assertTrue(frequencyUtils.needFrequencyShow(activity, "rule-unit"));
        frequencyUtils.saveFrequency(activity, null, "rule-unit");
        assertTrue(frequencyUtils.needFrequencyShow(activity, "rule-unit"));
    }
}
