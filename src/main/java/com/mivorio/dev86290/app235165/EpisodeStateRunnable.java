/*
 * Sets the episode's playback status, trying the player first and then the cache. Playing or
 * paused come from audioService; otherwise the stored cache entry for the current URL is used when
 * the cache service is bound. The cache menu items are refreshed on every run, even when neither
 * service is bound.
 */
package com.mivorio.dev86290.app235165;

final class EpisodeStateRunnable implements Runnable {
    final Podcast3552_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRunnable(Podcast3552_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setPlaybackStatus(CacheEntry.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setPlaybackStatus(CacheEntry.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.setPlaybackStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.setPlaybackStatus(receiver.episode.audioCacheService.getObject(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.updateCacheMenuItems();
    }
}
