/*
 * A cancel flag read across threads; volatile makes a cancel visible to other threads at once.
 */
package com.tradplus.ads.network;

public class FSAdRequest {
    private volatile boolean canceled;

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return this.canceled;
    }
}
