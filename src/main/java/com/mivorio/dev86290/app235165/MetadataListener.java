package com.mivorio.dev86290.app235165;

/**
 * Receives the metadata read for an audio item.
 */
public interface MetadataListener {

    /**
     * @param metadata the metadata, or {@link MediaMetadata#emptyMetadata()} when none was read.
     */
    void onMetadataLoaded(MediaMetadata metadata);
}
