package com.mivorio.dev86290.app235165;

/**
 * Defines the various playback states that can exist.
 */
enum PlaybackState {
    /** Playback is stopped. */
    Stopped,

    /** Preparation is in progress. */
    Preparing,

    /** Playback is in progress. */
    Playing,

    /** Playback is paused. */
    Paused
}
