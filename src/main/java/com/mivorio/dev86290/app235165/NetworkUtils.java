/*
 * Reports Wi-Fi connectivity through ConnectivityManager.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Returns whether a Wi-Fi connection is up. */
    static boolean isWifiConnected(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as not connected instead of failing.
        if (manager == null) {
            return false;
        }
        // The Wi-Fi entry is null on devices without Wi-Fi, which also gives false.
        final NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
