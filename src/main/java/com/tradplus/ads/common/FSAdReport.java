/*
 * Builds a readable text summary of one ad unit's config response together with app and device
 * details from ClientMetadata.
 */
package com.tradplus.ads.common;

import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSNetWorkSetting;

public class FSAdReport {
    private final String adUnitId;
    private final ClientMetadata metadata;
    private final FSAdResponse response;

    public FSAdReport(String adUnitId, ClientMetadata metadata, FSAdResponse response) {
        this.adUnitId = adUnitId;
        this.metadata = metadata;
        this.response = response;
    }

    @Override
    public String toString() {
        // Each waterfall network is written as its name with its config's placementId, and a comma
        // goes before every entry but the first, e.g. the example's two networks give "demo
        // (nofill-1), demo (banner-2)".
        StringBuilder networks = new StringBuilder();
        // A response without a waterfall leaves the Networks line empty; a network config without
        // placementId prints null there.
        if (response.getWaterfall() != null) {
            for (FSNetWorkSetting setting : response.getWaterfall()) {
                networks.append(networks.length() > 0 ? ", " : "")
                        .append(setting.getName()).append(" (").append(setting.getConfig().get("placementId")).append(")");
            }
        }
        return "Ad unit: " + adUnitId + "\n"
                + "Ad type: " + response.getAdType() + "\n"
                + "Networks: " + networks + "\n"
                + "App: " + metadata.appPackageName + "\n"
                + "Device: " + metadata.deviceModel + ", Android " + metadata.androidVersion + "\n";
    }
}
