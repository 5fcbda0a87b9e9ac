/*
 * Gathers the app's package name and the device's model and Android release once per process, and
 * gives every caller the same instance, whose package-private fields FSAdReport reads.
 */
package com.tradplus.ads.common;

import android.content.Context;
import android.os.Build;

public class ClientMetadata {
    private static ClientMetadata instance;
    final String appPackageName;
    final String deviceModel;
    final String androidVersion;

    private ClientMetadata(Context context) {
        this.appPackageName = context.getPackageName();
        this.deviceModel = Build.MODEL;
        this.androidVersion = Build.VERSION.RELEASE;
    }

    /**
     * Synchronized so two first calls can't build two instances; the context passed on any later
     * call is ignored.
     */
    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata(context);
        }
        return instance;
    }
}
