/*
 * Copies the player position into the episode's seek bar and time label once a second while
 * playing. It updates them only when the player's playlist matches the episode's and its current
 * track index equals trackIndex; otherwise the bar is left alone. Nothing runs unless the player
 * is playing or paused.
 */
package com.mivorio.dev86290.app235165;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast3552_Episode episode;

    EpisodeProgressRunnable(Podcast3552_Episode podcast3552_Episode) {
        episode = podcast3552_Episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isCurrent;
            if (episode.playlist == null || !episode.playlist.matches(episode.audioService.getPlaylist())) {
                isCurrent = false;
            } else {
                isCurrent = true;
            }
            if (isCurrent && episode.audioService.getCurrentTrackIndex() == episode.trackIndex) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            if (isCurrent) {
                int position = episode.audioService.getPosition();
                // A position of zero or below shows 0:00 with the bar at zero.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // The runnable reposts itself only while playing, so a pause ends the loop after
                // one final update.
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
    }
}
