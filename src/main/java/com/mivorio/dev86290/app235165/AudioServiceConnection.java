/*
 * Connects the list screen to the playback service. On connection it stores the service, marks it
 * bound and reconciles playlists. An empty service playlist is filled with the activity's list; a
 * different one replaces the activity's list and the adapter's. Both paths call start and then
 * updatePlayback with isPlaylistActive. Disconnection clears only the bound flag and leaves
 * audioService set.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast3552 activity;

    AudioServiceConnection(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.audioService = (AudioService) ((AudioCacheBinder) service).getService();
        activity.playerBound = true;
        // Controls are refreshed here and again after reconciling, so they show the bound state
        // even when playlist is null.
        activity.updateControls();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist newList = activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty, so the activity's list is
            // handed to the service.
            if (newList == null || newList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.start();
                activity.audioService.updatePlayback(activity.isPlaylistActive());
            } else if (activity.playlist.isChanged(newList)) {
                activity.playlist = newList;
                activity.audioService.start();
                activity.audioService.updatePlayback(activity.isPlaylistActive());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(newList);
                }
            }
            activity.updateControls();
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.playerBound = false;
    }
}
