/*
 * Runs the whole banner flow under Robolectric against a local stub server: the stub serves a
 * two-network config, a real TradPlusView loads it, and the test prints which network filled, the
 * ad's size, what the view shows and what the stub recorded. It asserts nothing; the printed lines
 * are the result.
 */
package com.tradplus.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tradplus.ads.mobileads.TradPlusAdController;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: an app loads a banner whose first network has no fill, so the second one shows.
 * Run with: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void loadBanner() throws Exception {
        AdServerStub server = new AdServerStub();
        // TradPlus.getServerUrl reads this property at each request, so it has to be set before
        // loadAd.
        System.setProperty("ads.server", server.url());
        // Status 0 for success, expires of 3600 s, a request tracking URL on the stub, and two
        // demo networks: placement nofill-1 first, then banner-2 with a 300 by 250 size. The
        // backslashes are doubled because the text block is Java source, so the JSON gets \" as an
        // escaped quote inside the ad_size_info string; formatted fills %s with the stub's URL.
        server.put("banner-example", """
                {"status": 0, "adType": "banner", "expires": 3600, "req": ["%s/track/request"], "waterfall": [
                  {"id": "1", "name": "demo", "config": {"placementId": "nofill-1"}},
                  {"id": "2", "name": "demo", "ad_size": 1, "ad_size_info": "{\\"X\\":300,\\"Y\\":250}",
                   "config": {"placementId": "banner-2"}}]}
                """.formatted(server.url()));

        // setup takes the activity through create, start and resume, so the view gets a window
        // once attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TradPlusView adView = new TradPlusView(activity);
        activity.setContentView(adView);
        // A one-element array lets the anonymous listener store a result the test can read, since
        // captured locals must be effectively final.
        String[] outcome = new String[1];
        adView.setAdListener(new TradPlusView.AdListener() {
            public void onAdLoaded(TradPlusView view) {
                outcome[0] = "loaded";
            }

            public void onAdFailed(TradPlusView view, TradPlusErrorCode errorCode) {
                outcome[0] = "failed: " + errorCode;
            }
        });
        adView.getAdViewController().setAdUnitId2("banner-example");
        adView.loadAd();
        // Up to 100 rounds of 50 ms, about 5 s: sleeping lets background threads such as the
        // config fetch finish, then idle runs what they posted to the paused main looper, such as
        // ConfigRequest's answer.
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more wait and idle give the tracking and event threads time to reach the stub before
        // its records are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        TradPlusAdController controller = adView.getAdViewController();
        // With the second network filled, this names demo and placement banner-2.
        System.out.println("Ad " + outcome[0] + " from network " + controller.getNetworkName()
                + ", placement " + controller.getPlacementId() + ", " + controller.getAdWidth() + " x " + controller.getAdHeight());
        // Describes only the first child, and prints nothing when the view holds none.
        System.out.println("Shown inside the TradPlusView: "
                + (adView.getChildCount() > 0 ? "a " + adView.getChildAt(0).getClass().getSimpleName() + " reading \"" + ((TextView) adView.getChildAt(0)).getText() + "\"" : "nothing"));
        System.out.println("Events the server kept: " + server.events());
        System.out.println("Tracking hits the server kept: " + server.hits());
        // Stopped last so the stub keeps answering until every read above is done.
        server.stop();
    }
}
