/*
 * Periodic task that copies the player position into the list screen's seek bar and time label,
 * reposting itself every second while playing.
 */
package com.mivorio.dev86290.app235165;

final class ProgressUpdater implements Runnable {
    final Podcast3552 activity;

    ProgressUpdater(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is treated as no position: the bar still gets -1 and the label
                // reads 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.updater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar it refreshes the controls instead and does not reschedule.
            activity.updateControls();
        }
    }
}
