/*
 * A cap read by Gson; a missing count stays 0, which sets no cap.
 */
package com.tradplus.ads.network;

/**
 * At most count loads in period seconds. A count of 0 sets no cap.
 */
public class FSFrequency {
    private int count;
    private int period;

    public int getCount() {
        return this.count;
    }

    public int getPeriod() {
        return this.period;
    }
}
