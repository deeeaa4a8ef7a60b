/*
 * Wraps a call to AudioService.update, so the update can be posted and run later.
 */
package com.mivorio.dev86290.app235165;

final class UpdateRunnable implements Runnable {
    final AudioService service;

    UpdateRunnable(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.update();
    }
}
