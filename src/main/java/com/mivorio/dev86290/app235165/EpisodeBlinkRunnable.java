package com.mivorio.dev86290.app235165;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast3552_Episode episode;

    EpisodeBlinkRunnable(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void run() {
        // Each run shows currentTimeText when timeShown is true and hides it otherwise, then
        // inverts timeShown, so successive runs alternate.
        if (episode.currentTimeText != null) {
            if (episode.timeShown) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.timeShown = !episode.timeShown;
        }
    }
}
