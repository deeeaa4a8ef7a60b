/*
 * Acts on the result of looking up a stream's info. A non-empty stream url becomes the current
 * item's url, and the item is rebuilt and announced only when the url changed. The stream is then
 * prepared after a delay that depends on whether wifi is connected. Any other result plays the
 * fallback source when one is set.
 */
package com.mivorio.dev86290.app235165;

final class StreamResolveCallback implements StreamInfoListener {
    final AudioService service;

    StreamResolveCallback(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        // The lookup is marked finished before the result is checked, so it is cleared on both the
        // success and the fallback path.
        this.service.finishStreamInfoLookup();
        // If info lookup succeeded, play the URL.
        if (streamInfo != null && streamInfo != StreamInfo.emptyInfo()) {
            final String streamUrl = streamInfo.getStreamUrl();
            if (streamUrl != null && !"".equals(streamUrl)) {
                // Rebuilding only on a changed url avoids a redundant now-playing update and
                // change notification when the stream url is already current.
                if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.url = streamUrl;
                    this.service.currentItem = builder.build();
                    this.service.updateNowPlaying(this.service.getNowPlayingInfo());
                    this.service.notifyItemChanged();
                }

                // Wifi and mobile connections use different prepare delays taken from AudioService
                // constants.
                final long prepareStreamDelay = (NetworkUtils.isWifiConnected(this.service))
                        ? AudioService.PREPARE_DELAY_WIFI_MS : AudioService.PREPARE_DELAY_MOBILE_MS;
                this.service.prepareStreamDelayed(this.service.currentItem.getUrl(), prepareStreamDelay);
                return;
            }
        }

        // Otherwise play the fallback source.
        if (this.service.fallbackSource != null) {
            // Reached for null or empty info or an empty stream url; with no fallback source set,
            // nothing is played.
            this.service.playUrl(this.service.fallbackSource.getSourceUrl());
        }
    }
}
