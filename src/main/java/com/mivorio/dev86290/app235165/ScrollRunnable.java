/*
 * Scrolls the track info view to trackInfoScrollY, which is read when the runnable runs, not when
 * it is created.
 */
package com.mivorio.dev86290.app235165;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Podcast3552 activity;
    final ScrollView scrollView;

    ScrollRunnable(Podcast3552 podcast3552, ScrollView scrollView2) {
        activity = podcast3552;
        scrollView = scrollView2;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
