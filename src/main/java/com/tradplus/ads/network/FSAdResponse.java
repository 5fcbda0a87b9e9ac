/*
 * Plain data Gson fills from the config JSON; only createTime is set afterwards, by ConfigRequest.
 * The getters hand out the stored list and arrays themselves, so changes to them show in this
 * object.
 */
package com.tradplus.ads.network;

import java.util.List;

/**
 * An ad unit's config as the server sends it, read by Gson: the JSON keys are the field names.
 */
public class FSAdResponse {
    /**
     * An Integer so a missing status reads as null, which ConfigRequest maps to BAD_BODY.
     */
    private Integer status;
    private String adType;
    /**
     * Primitive fields such as secType and cacheNum stay 0 or false when their keys are missing.
     */
    private int secType;
    private int cacheNum;
    /**
     * Null when absent; a null frequency given to FrequencyUtils.saveFrequency removes the unit's
     * cap.
     */
    private FSFrequency frequency;
    // Seconds the config stays valid after createTime, which is in milliseconds.
    private long expires;
    /**
     * Whatever value the JSON carries, ConfigRequest replaces it with device time on arrival.
     */
    private long createTime;
    /**
     * An Integer so an absent value stays null; it is carried on NO_FILL and WARMING_UP errors.
     */
    private Integer refreshTimeMillis;
    /**
     * Null when the key is missing, which FSAdReport checks for.
     */
    private List<FSNetWorkSetting> waterfall;
    private String adPosition;
    private String adcolonyZ;
    // JSON with "rewarded", "monetaryName" and "monetary".
    private String rewardedInfo;
    private boolean advancedNative;
    private boolean admobAdvancedNative;
    /**
     * URLs for request tracking; in the example it holds the stub's /track/request address.
     */
    private String[] req;

    public Integer getStatus() {
        return this.status;
    }

    public String getAdType() {
        return this.adType;
    }

    public int getSecType() {
        return this.secType;
    }

    public int getCacheNum() {
        return this.cacheNum;
    }

    public FSFrequency getFrequency() {
        return this.frequency;
    }

    public long getExpires() {
        return this.expires;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Integer getRefreshTimeMillis() {
        return this.refreshTimeMillis;
    }

    public List<FSNetWorkSetting> getWaterfall() {
        return this.waterfall;
    }

    public String getAdPosition() {
        return this.adPosition;
    }

    public String getAdcolonyZ() {
        return this.adcolonyZ;
    }

    public String getRewardedInfo() {
        return this.rewardedInfo;
    }

    public boolean getAdvancedNative() {
        return this.advancedNative;
    }

    public boolean getAdmobAdvancedNative() {
        return this.admobAdvancedNative;
    }

    public String[] getReq() {
        return this.req;
    }
}
