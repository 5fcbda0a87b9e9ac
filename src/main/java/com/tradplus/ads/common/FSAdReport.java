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
        StringBuilder networks = new StringBuilder();
        if (response.getWaterfall2() != null) {
            for (FSNetWorkSetting setting : response.getWaterfall2()) {
                networks.append(networks.length() > 0 ? ", " : "")
                        .append(setting.getName()).append(" (").append(setting.getConfig2().get("placementId")).append(")");
            }
        }
        return "Ad unit: " + adUnitId + "\n"
                + "Ad type: " + response.getAdType() + "\n"
                + "Networks: " + networks + "\n"
                + "App: " + metadata.appPackageName + "\n"
                + "Device: " + metadata.deviceModel + ", Android " + metadata.androidVersion + "\n";
    }
}
