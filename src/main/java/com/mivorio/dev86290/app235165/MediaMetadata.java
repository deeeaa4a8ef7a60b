/*
 * Immutable holder of an audio item's tags and resolved url, filled only from a
 * MediaMetadataBuilder. A missing value is null, and one shared all-null instance stands for the
 * empty value.
 */
package com.mivorio.dev86290.app235165;

/**
 * Metadata read for an audio item: tags, and the url the item resolved to. Built by
 * {@link MediaMetadataBuilder}.
 */
public final class MediaMetadata {

    /**
     * Built once from an untouched builder, so every field is null; emptyMetadata always returns
     * this same object.
     */
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String resolvedUrl;

    /**
     * Copies the builder's values as they are at this moment; there is no genre field here, so a
     * genre set on the builder is not kept.
     */
    MediaMetadata(final MediaMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.resolvedUrl = builder.resolvedUrl;
    }

    /** The shared instance that stands for "no metadata". */
    public static MediaMetadata emptyMetadata() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getDuration() {
        return duration;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }
}
