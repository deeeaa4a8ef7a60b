/*
 * Click handler that calls pausePlayback on the episode; the constructor with the extra byte lets
 * package code reach the private one.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final Podcast3552_Episode episode;

    private ToggleClickListener(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    // Package-level entry point for the private constructor.
    ToggleClickListener(Podcast3552_Episode podcast3552_Episode, byte b) {
        this(podcast3552_Episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
