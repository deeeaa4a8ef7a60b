package com.mivorio.dev86290.app235165;

final class BlinkRunnable implements Runnable {
    final Podcast3552 activity;

    BlinkRunnable(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void run() {
        boolean z = false;
        // Each run shows the view when flagged is true and hides it otherwise, then
        // inverts the flag, so successive runs alternate.
        if (activity.currentTimeView != null) {
            if (activity.flagged) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            Podcast3552 podcast3552 = activity;
            if (!activity.flagged) {
                z = true;
            }
            podcast3552.flagged = z;
        }
    }
}
