/*
 * Play button handler for the episode screen. It starts playback in the episode's current playMode
 * and then records an analytics event.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast3552_Episode episode;

    private PlayClickListener(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    // Package-level entry point for the private constructor.
    PlayClickListener(Podcast3552_Episode podcast3552_Episode, byte b) {
        this(podcast3552_Episode);
    }

    @Override
    public final void onClick(View view) {
        // playMode is read at click time, so a change to it applies from the next click.
        episode.startPlayback(episode.playMode);
        AnalyticsUtil.trackEvent("Podcast Episode", "Play", "Podcast3552");
    }
}
