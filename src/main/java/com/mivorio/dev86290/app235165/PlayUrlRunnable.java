/*
 * Wraps one call to AudioService.playUrl with a fixed url, so the call can be posted and run
 * later.
 */
package com.mivorio.dev86290.app235165;

/**
 * Runnable to play a playback source.
 */
final class PlayUrlRunnable implements Runnable {
    final AudioService service;
    final String url;

    PlayUrlRunnable(final AudioService audioService, final String streamUrl) {
        this.service = audioService;
        this.url = streamUrl;
    }
    
    @Override
    public final void run() {
        this.service.playUrl(this.url);
    }
}
