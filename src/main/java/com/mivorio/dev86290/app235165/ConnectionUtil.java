/*
 * Reports whether the device has a usable network and writable external storage, through static
 * methods over one stored Context. Both network checks go through activeNetwork, which returns
 * null until init runs or when the system service is missing. Only the storage check works without
 * init.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and external storage checks. The network checks read the ConnectivityManager of the
 * context given to init, which AudioCacheService does in onCreate; before that they answer false.
 */
public final class ConnectionUtil {
    private static Context context;

    private ConnectionUtil() {
    }

    static void init(Context c) {
        // The static field keeps the application context rather than the caller itself.
        context = c.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * @return true if a network is available.
     */
    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    /**
     * @return true if a network is connected.
     */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * @return true if external storage is mounted writable.
     */
    public static boolean isStorageAvailable() {
        // Reads the storage state directly, so it needs no init. A read-only mount gives false
        // because only MEDIA_MOUNTED matches.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
