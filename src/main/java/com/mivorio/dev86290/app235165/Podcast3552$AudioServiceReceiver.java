/*
 * Relays the audio service's playback broadcasts to the list screen's controls. Every action is
 * dropped unless the activity's playlist matches the one the service is playing, so playback from
 * another screen never moves this seek bar or title. State changes redraw the rows and refresh the
 * controls through updateControls. Position updates move the seek bar and the elapsed-time text.
 * Errors replace the track title with the message.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3552$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3552 activity;

    public Podcast3552$AudioServiceReceiver(Podcast3552 podcast) {
        super();
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlaylistActive()) {
            if ("com.mivorio.dev86290.app235165.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter theList = (BaseAdapter) this.activity.getListAdapter();
                if (theList != null) {
                    theList.notifyDataSetChanged();
                }
                this.activity.updateControls();
            } else if ("com.mivorio.dev86290.app235165.broadcast.POSITION_CHANGED".equals(action)) {
                // The activity looks the seek bar up in updateControls and clears it in onStop, so
                // position updates that arrive before the first state change are dropped.
                if (this.activity.seekBar != null) {
                    // A missing extra reads as 0, which resets the bar and shows the formatted
                    // zero time.
                    int position = intent.getIntExtra("com.mivorio.dev86290.app235165.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    if (this.activity.currentTimeView == null) {
                        this.activity.currentTimeView = (TextView)
                                this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setText(
                                TimeFormatter.formatTime(position));
                    }
                }
            } else if ("com.mivorio.dev86290.app235165.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev86290.app235165.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
