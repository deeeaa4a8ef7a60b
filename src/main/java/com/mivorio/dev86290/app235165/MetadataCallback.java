/*
 * Applies loaded metadata to the AudioService's current item by swapping in the resolved url and
 * republishing the now-playing info. With null or empty metadata the item is left as it is, but
 * afterMetadataLookup runs in either case.
 */
package com.mivorio.dev86290.app235165;

final class MetadataCallback implements MetadataListener {
    final AudioService service;

    MetadataCallback(final AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata) {
        // If metadata, update the url.
        if (metadata != null && metadata != MediaMetadata.emptyMetadata()) {
            final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = metadata.getResolvedUrl();
            this.service.currentItem = builder.build();

            this.service.updateNowPlaying(this.service.getNowPlayingInfo());
            this.service.notifyItemChanged();
        }

        this.service.afterMetadataLookup();
    }
}
