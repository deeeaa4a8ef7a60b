/*
 * Keeps an AudioService informed about its binding to the audio cache service. On connect it
 * stores the service taken from the binder and sets the bound flag. On disconnect it clears the
 * flag and the reference, so code that checks either one sees no cache service.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final AudioService service;

    CacheServiceConnection(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be an AudioCacheBinder; any other type throws ClassCastException.
        this.service.cacheService = (AudioCacheService) ((AudioCacheBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
