/*
 * Answers two device questions: whether the app holds a permission and whether a network
 * connection is up.
 */
package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {
    /**
     * Granted if either the calling process or this app holds the permission.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as no network rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, such as in airplane mode, the info is null and the answer false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
