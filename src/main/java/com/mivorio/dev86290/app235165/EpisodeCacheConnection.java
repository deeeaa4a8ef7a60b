/*
 * Connects the episode screen to the cache service. On connection it stores the service, requests
 * the named cache file and refreshes the status of the shown track. It restores the saved position
 * unless the player is already on that track, then updates the cache menu items. Disconnection
 * clears both the bound flag and the service reference.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast3552_Episode episode;

    EpisodeCacheConnection(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((AudioCacheBinder) service).getService();
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast3552_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFor(item.getUrl());
                    boolean isCurrent = false;
                    if (episode.audioService != null) {
                        // The track counts as current only if the player holds a matching playlist
                        // and is on the same index. Only then is restoreProgress skipped.
                        if (episode.playlist.matches(episode.audioService.getPlaylist()) && episode.audioService.getCurrentTrackIndex() == episode.trackIndex) {
                            isCurrent = true;
                        }
                        if (!isCurrent) {
                            episode.restoreProgress(item.getUrl());
                        }
                    } else {
                        // With no player bound, the stored position is always restored.
                        episode.restoreProgress(item.getUrl());
                    }
                }
                episode.updateCacheMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
