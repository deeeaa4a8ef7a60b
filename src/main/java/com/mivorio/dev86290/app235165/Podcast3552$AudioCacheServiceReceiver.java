/*
 * Reacts to the audio cache service's broadcasts for the podcast list screen, reading and writing
 * that activity's package-visible fields directly. Status changes and a loaded cache file redraw
 * the list rows. A finished or already-cached download can start playback of the matching playlist
 * entry when the request asked for autoplay. A deletion shows a notice only for tracks in the
 * current playlist. The receiver keeps no state beyond the activity reference; the activity
 * creates and registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3552$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast3552 activity;

    public Podcast3552$AudioCacheServiceReceiver(Podcast3552 podcast) {
        super();
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the rows so they show the changed cache status; the adapter is null until
            // populateList installs one, so the check is needed.
            BaseAdapter theList = (BaseAdapter) this.activity.getListAdapter();
            if (theList != null) {
                theList.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev86290.app235165.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            // -1 means the URL is not in this screen's playlist, the same value indexOfUrl's
            // result is compared against. Downloads for other playlists therefore never start
            // playback here.
            int trackIndex = -1;
            if (uri != null && uri.length() > 0) {
                if (this.activity.playlist != null) {
                    trackIndex = this.activity.playlist.indexOfUrl(uri);
                }
                if (trackIndex != -1) {
                    boolean doStart = intent.getBooleanExtra("com.mivorio.dev86290.app235165.extra.AUTOPLAY", false);
                    if (doStart) {
                        // The service gets this playlist first so that the PLAY intent's track
                        // index refers to it. The PLAY intent is sent even when no service is
                        // bound, and bindPlayer then binds to the player if no bind is held or
                        // pending.
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.start();
                            this.activity.audioService.updatePlayback(true);
                        }
                        Intent audioAction = new Intent("com.mivorio.dev86290.app235165.audio.action.PLAY");
                        audioAction.putExtra("com.mivorio.dev86290.app235165.extra.TRACK_INDEX", trackIndex);
                        audioAction.putExtra("com.mivorio.dev86290.app235165.extra.PLAYER_TYPE", 2);
                        this.activity.startService(audioAction);
                        this.activity.bindPlayer();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FROM_URI");
            // The deletion toast appears only when the deleted URL belongs to this playlist;
            // nothing else changes.
            if (fromUri != null && fromUri.length() > 0
                    && this.activity.playlist != null) {
                int index = this.activity.playlist.indexOfUrl(fromUri);
                if (index != -1) {
                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app235165.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.FILENAME");
            // Only the cache file named for this screen triggers a refresh. A new update task
            // replaces the field each time, and the activity's onStop cancels whichever task is
            // current.
            if (filename != null && filename.equals("Podcast3552_cache.dat")) {
                // the cache file has been loaded, so we update the list.
                this.activity.cacheUpdateTask = new CacheUpdateTask(activity);
                if (this.activity.cacheUpdateTask != null) {
                    this.activity.cacheUpdateTask.execute();
                }
                BaseAdapter theList = (BaseAdapter) this.activity.getListAdapter();
                if (theList != null) {
                    theList.notifyDataSetChanged();
                }
            }
        }
    }
}
