/*
 * Collects tag values through chained setters, each returning the builder, and turns them into a
 * MediaMetadata on build.
 */
package com.mivorio.dev86290.app235165;

/**
 * Builder for {@link MediaMetadata}.
 */
public final class MediaMetadataBuilder {
    /**
     * These fields are package-private so the MediaMetadata constructor can read them directly;
     * any value never set stays null.
     */
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String resolvedUrl;

    public MediaMetadataBuilder title(final String title) {
        this.title = title;
        return this;
    }

    public MediaMetadataBuilder artist(final String artist) {
        this.artist = artist;
        return this;
    }

    public MediaMetadataBuilder album(final String album) {
        this.album = album;
        return this;
    }

    public MediaMetadataBuilder year(final String year) {
        this.year = year;
        return this;
    }

    public MediaMetadataBuilder duration(final String duration) {
        this.duration = duration;
        return this;
    }

    public MediaMetadataBuilder genre(final String genre) {
        this.genre = genre;
        return this;
    }

    public MediaMetadataBuilder resolvedUrl(final String resolvedUrl) {
        this.resolvedUrl = resolvedUrl;
        return this;
    }

    /**
     * Each call makes a new snapshot, so one builder can yield several instances; later setter
     * calls don't touch instances already built.
     */
    public MediaMetadata build() {
        return new MediaMetadata(this);
    }
}
