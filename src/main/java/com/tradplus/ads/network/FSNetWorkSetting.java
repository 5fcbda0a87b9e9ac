/*
 * One network's identity, its server extras, its display options and its tracking URLs; the
 * getters hand out the stored map and arrays themselves.
 */
package com.tradplus.ads.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One network of a waterfall, read by Gson: the JSON keys are the field names.
 */
public class FSNetWorkSetting {
    private String id;
    /**
     * FSAdReport prints it next to the config's placementId.
     */
    private String name;
    private String customClass;
    // The network's server extras, placementId among them.
    private Map<String, String> config = new HashMap<>();
    /**
     * These integer options stay 0 when their keys are missing.
     */
    private int full_screen_video;
    private int ad_format;
    private int auto_play_video;
    private int video_mute;
    private int video_max_time;
    private int direction;
    /**
     * Pairs with ad_size_info; in the example ad_size 1 comes with X 300 and Y 250.
     */
    private int ad_size;
    // JSON with integer "X" and "Y".
    private String ad_size_info;
    /**
     * These URL arrays stay null when their keys are missing.
     */
    private String[] imp;
    private String[] clk;
    private String[] videoFin;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getCustomClass() {
        return this.customClass;
    }

    public Map<String, String> getConfig() {
        return this.config;
    }

    public int getFull_screen_video() {
        return this.full_screen_video;
    }

    public int getAd_format() {
        return this.ad_format;
    }

    public int getAuto_play_video() {
        return this.auto_play_video;
    }

    public int getVideo_mute() {
        return this.video_mute;
    }

    public int getVideo_max_time() {
        return this.video_max_time;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getAd_size() {
        return this.ad_size;
    }

    public String getAd_size_info() {
        return this.ad_size_info;
    }

    public String[] getImp() {
        return this.imp;
    }

    public String[] getClk() {
        return this.clk;
    }

    public String[] getVideoFin() {
        return this.videoFin;
    }
}
