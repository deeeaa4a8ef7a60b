/*
 * Connects the episode screen to the playback service and decides whose playlist wins. With an
 * episode playlist, an empty service playlist is replaced and started, and a different one is
 * adopted by the episode. An equal one is restarted unless it is preparing, playing or paused, and
 * a paused current track starts the time blink. Without an episode playlist, the service's
 * playlist is adopted only for player type 2 when its owner class or package matches this screen.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast3552_Episode episode;

    EpisodeServiceConnection(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        episode.audioService = (AudioService) ((AudioCacheBinder) service).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist newList = episode.audioService.getPlaylist();
                if (newList == null || newList.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.start();
                } else if (episode.playlist.isChanged(newList)) {
                    episode.playlist = newList;
                } else if (!(newList.getState() == PlaybackState.Preparing || newList.getState() == PlaybackState.Playing || newList.getState() == PlaybackState.Paused)) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.start();
                }
                episode.invalidateOptionsMenu();
                // The time label blinks only when paused on this track and the service's current
                // item is this same item.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startTimeBlink();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist newList = episode.audioService.getPlaylist();
            // Reached only when the episode has no playlist, and only player type 2 is considered.
            if (newList != null && newList.size() > 0 && episode.audioService.getPlayerType() == 2) {
                String className = episode.getClass().getName();
                // The owner check passes on an exact class name match, or when the class name
                // contains the owner package name.
                if (className.equals(newList.getOwnerClassName()) || className.contains(newList.getOwnerPackageName())) {
                    episode.playlist = newList;
                    episode.showTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
