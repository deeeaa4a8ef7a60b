/*
 * Handles the urls parsed from a playlist and schedules another attempt. A usable stream url
 * becomes the current item's url and calls onStreamUrlFound. Otherwise a differing fallback url is
 * adopted, the error count goes up, and the delay comes from the error retry interval capped at 60
 * seconds. On both paths the playlist lookup is finished and a retry is scheduled while retryCount
 * stays below the attempt limit for the current network.
 */
package com.mivorio.dev86290.app235165;

final class StreamUrlFallbackCallback implements PlaylistParseListener {
    final AudioService service;

    StreamUrlFallbackCallback(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onPlaylistParsed(final String streamUrl, final String fallbackUrl) {
        // The retry delay is at least 10 seconds.
        long delayMs = 10000L;
        final boolean wifi = NetworkUtils.isWifiConnected(this.service);

        long baseInterval;
        if (wifi) {
            baseInterval = AudioService.RETRY_INTERVAL_WIFI_MS;
        } else {
            baseInterval = AudioService.RETRY_INTERVAL_MOBILE_MS;
        }
        // Example: a base interval of 5000 keeps the 10000 ms minimum, while a base interval of
        // 15000 is used as it is.
        if (baseInterval >= 10000L) {
            delayMs = baseInterval;
        }

        // Null, empty or "unspecified" in any letter case all count as no stream url.
        if (streamUrl != null && !"".equals(streamUrl)
                && !"unspecified".equalsIgnoreCase(streamUrl)) {
            // If the url differs from the current one, save it.
            if (this.service.currentItem == null
                    || !streamUrl.equals(this.service.currentItem.getUrl())) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.url = streamUrl;
                this.service.currentItem = builder.build();
                this.service.updateNowPlaying(this.service.getNowPlayingInfo());
                this.service.notifyItemChanged();
            }

            // The success path leaves retryCount unchanged.
            this.service.onStreamUrlFound();
        } else {
            // Fall back to the second url if it differs from the current one.
            if (fallbackUrl != null && !"".equals(fallbackUrl)
                    && !"unspecified".equalsIgnoreCase(fallbackUrl)
                    && (this.service.currentItem == null 
                        || (!fallbackUrl.equals(this.service.currentItem.getUrl())))) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.url = fallbackUrl;
                this.service.currentItem = builder.build();
                this.service.updateNowPlaying(this.service.getNowPlayingInfo());
                this.service.notifyItemChanged();
            }

            // Increase error counter.
            this.service.retryCount++;

            // The error retry delay is at most 60 seconds.
            delayMs = (wifi) ? AudioService.ERROR_RETRY_INTERVAL_WIFI_MS
                    : AudioService.ERROR_RETRY_INTERVAL_MOBILE_MS;
            // Example: an error interval of 90000 ms is cut to 60000, while 30000 stays as it is.
            if (delayMs > 60000L) {
                delayMs = 60000L;
            }
        }

        // The lookup is finished before any retry is scheduled, on both paths.
        this.service.finishPlaylistLookup();

        // Retry if not at maximum yet...
        final int maxAttempts = (wifi) ? AudioService.MAX_ATTEMPTS_WIFI : AudioService.MAX_ATTEMPTS_MOBILE;
        // Example: with a limit of 3, once retryCount reaches 3 no further retry is scheduled; a
        // retry is also scheduled on the success path, using the base delay.
        if (this.service.retryCount < maxAttempts) {
            // The retry uses the current item's url, which may have just been replaced by the
            // stream url or the fallback url.
            this.service.retryStreamDelayed(this.service.currentItem.getUrl(), delayMs);
        }

        // Runs whether or not a retry was scheduled.
        this.service.afterPlaylistParsed();
    }
}
