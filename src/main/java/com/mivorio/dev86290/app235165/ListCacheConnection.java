/*
 * Links the Podcast3552 screen to the audio cache service. On connect it stores the service and
 * the bound flag on the activity, asks the service for the screen's cache file, and refreshes
 * playback if the audio service holds this screen's playlist. It then hands the service to the
 * list adapter and refreshes the controls. On disconnect it clears the flag, the reference and the
 * adapter link, so code reading activity.cacheService must expect null.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ListCacheConnection implements ServiceConnection {
    final Podcast3552 activity;

    ListCacheConnection(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be an AudioCacheBinder; any other binder fails here with
        // ClassCastException.
        activity.cacheService = (AudioCacheService) ((AudioCacheBinder) service).getService();
        activity.cacheBound = true;
        // Uses the same cache file name that the episode screen requests.
        activity.cacheService.requestCache("Podcast3552_cache.dat");
        // Playback is refreshed only when the service is playing this screen's playlist.
        if (!(activity.audioService == null || activity.playlist == null || !activity.playlist.matches(activity.audioService.getPlaylist()))) {
            activity.audioService.updatePlayback(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter reads cache state from the service. It is wired here on connect and
            // cleared on disconnect.
            playlistAdapter.setCacheStore(activity.cacheService);
        }
        activity.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheBound = false;
        activity.cacheService = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(null);
        }
    }
}
