/*
 * Names the ways a track is played and maps type strings onto them, with URI as the fallback.
 */
package com.mivorio.dev86290.app235165;

import java.util.Locale;

/**
 * Kind of source an item plays from. The R.array.*_track_types entries name these constants in
 * lower case ("asset", "uri", "stream", "feed").
 */
public enum PlaybackSource {
    /** A file in the app's assets, under the playlist folder. */
    ASSET,
    /** A remote file, such as a podcast episode, that can be streamed or downloaded. */
    URI,
    /** A live stream. */
    STREAM,
    /** A podcast feed, expanded into one URI item per episode. */
    FEED;

    /**
     * An unknown or empty name gives URI.
     */
    static PlaybackSource forName(String name) {
        try {
            // Trims and upper-cases with Locale.US, so " feed " gives FEED in any locale; a null
            // name throws and also falls back to URI.
            return valueOf(name.trim().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return URI;
        }
    }
}
