package com.mivorio.dev86290.app235165;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast3552_Episode episode;

    EpisodeBlinkRunnable(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void run() {
        boolean z = false;
        // Each run shows currentTimeText when playerBound is true and hides it otherwise, then
        // inverts playerBound, so successive runs alternate.
        if (episode.currentTimeText != null) {
            if (episode.playerBound) {
                episode.currentTimeText.setVisibility(0);
            } else {
                episode.currentTimeText.setVisibility(4);
            }
            Podcast3552_Episode podcast3552_Episode = episode;
            if (!episode.playerBound) {
                z = true;
            }
            podcast3552_Episode.playerBound = z;
        }
    }
}
