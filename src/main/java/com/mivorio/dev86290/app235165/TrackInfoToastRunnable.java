/*
 * Closes loading dialog 3 and shows a long toast saying track info is unavailable; no track info
 * fields are changed.
 */
package com.mivorio.dev86290.app235165;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Podcast3552 activity;

    TrackInfoToastRunnable(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
