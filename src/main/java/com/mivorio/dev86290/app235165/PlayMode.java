/*
 * Chooses between streaming a remote episode and downloading it before playback.
 */
package com.mivorio.dev86290.app235165;

/**
 * How a remote episode is played: streamed at once, or downloaded first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
