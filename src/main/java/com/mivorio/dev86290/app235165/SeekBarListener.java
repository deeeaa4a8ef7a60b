/*
 * Handles seek bar changes on the episode screen, and only changes made by the user count. The
 * player seeks only if it is on this episode's track in a matching playlist. The time label and
 * the stored position for the current URL are updated either way.
 */
package com.mivorio.dev86290.app235165;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast3552_Episode episode;

    SeekBarListener(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar b) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar b) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean seek = true;
        if (fromUser && episode.audioService != null) {
            boolean isCurrent;
            if (episode.playlist == null || !episode.playlist.matches(episode.audioService.getPlaylist())) {
                isCurrent = false;
            } else {
                isCurrent = true;
            }
            if (!isCurrent || episode.audioService.getCurrentTrackIndex() != episode.trackIndex) {
                seek = false;
            }
            if (seek) {
                episode.audioService.seekTo(progress);
            }
            // The label and the stored position follow the drag even when the player is on another
            // track.
            episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
            }
        }
    }
}
