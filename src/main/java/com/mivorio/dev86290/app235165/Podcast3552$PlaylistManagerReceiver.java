/*
 * Applies the playlist manager service's results to the list screen. A loaded or expanded playlist
 * arrives as a parcelable copy. That copy replaces the activity's playlist, keeps the current play
 * order, resets repeat to off, is synced into the audio service and is redrawn; a loaded one is
 * also saved back. A failed load falls back to expanding from resources. A finished expansion, or
 * an expansion error, clears the refresh spinner.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3552$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3552 activity;

    public Podcast3552$PlaylistManagerReceiver(Podcast3552 podcast) {
        super();
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist field is replaced, because matches compares the
            // service's playlist with the old one. It is also true when the service holds no
            // playlist yet.
            boolean playing = false;
            if (this.activity.audioService != null) {
                Playlist pl = this.activity.audioService.getPlaylist();
                if (pl == null || pl.matches(this.activity.playlist)) {
                    playing = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist (or else the service) still supplies it, so the shuffle
            // setting survives the reload.
            PlayOrder playOrder = this.activity.getPlayOrder();
            Playlist playlistCopy = intent.getParcelableExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST");
            if (playlistCopy != null) {
                this.activity.playlist = playlistCopy;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                // Order matters here. The field must hold the new playlist before
                // syncServicePlaylist, which compares the service's playlist with that field.
                // populateList then binds the adapter to it.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                this.activity.savePlaylist();
                // Reached only with a non-null service, since playing can become true only inside
                // the audioService check.
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.start();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = false;
            if (this.activity.audioService != null) {
                Playlist pl = this.activity.audioService.getPlaylist();
                if (pl == null || pl.matches(this.activity.playlist)) {
                    playing = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = this.activity.getPlayOrder();
            Playlist playlistCopy = intent.getParcelableExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST");
            if (playlistCopy != null) {
                this.activity.playlist = playlistCopy;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.start();
                }
                this.activity.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist is
            // always taken down.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev86290.app235165.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not a LoadStatus
                // constant; statuses other than ERROR_EXPANDING are ignored.
                LoadStatus loadStatus = LoadStatus.valueOf(status);
                switch (loadStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
