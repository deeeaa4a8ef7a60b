package com.mivorio.dev86290.app235165;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast3552 activity;

    BlinkRunnable(Podcast3552 podcast3552) {
        activity = podcast3552;
    }

    @Override
    public final void run() {
        // Each run shows the view when timeShown is true and hides it otherwise, then
        // inverts the flag, so successive runs alternate.
        if (activity.currentTimeView != null) {
            if (activity.timeShown) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.timeShown = !activity.timeShown;
        }
    }
}
