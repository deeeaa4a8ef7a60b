/*
 * Decides what to do after a stream fails, using the result of a stream info lookup. An offline
 * stream shows the offline message. An online stream gets one restart while restartAttempted is
 * false and the access error after that. Null or empty info shows the access error.
 */
package com.mivorio.dev86290.app235165;

final class StreamErrorCallback implements StreamInfoListener {
    final AudioService service;

    StreamErrorCallback(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        if (streamInfo != null && streamInfo != StreamInfo.emptyInfo()) {
            // Check if the stream is currently offline.
            if (!streamInfo.isOnline()) {
                this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
            } else if (!this.service.restartAttempted) {
                // The stream is online: restart playback once.
                this.service.handler.postDelayed(
                        this.service.restartRunnable, 100L);
                // The restart runnable is posted 100 ms ahead, while the monitor is reset and
                // playback restarted at once.
                this.service.playbackMonitor.reset();
                this.service.restartPlayback();
            } else {
                this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
            }
        } else {
            // Reached for null info or for the shared empty StreamInfo instance.
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        }
    }
}
