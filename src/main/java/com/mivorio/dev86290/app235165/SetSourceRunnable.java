/*
 * Wraps one call to AudioService.setSource with a fixed url, so the call can be posted and run
 * later.
 */
package com.mivorio.dev86290.app235165;

/**
 * Runnable to set a playback source.
 */
final class SetSourceRunnable implements Runnable {
    final AudioService service;
    final String url;

    SetSourceRunnable(final AudioService audioService, final String streamUrl) {
        this.service = audioService;
        this.url = streamUrl;
    }

    @Override
    public final void run() {
        this.service.setSource(this.url);
    }
}
