/*
 * Lists the ways playback of a playlist can start; only a manual start exists.
 */
package com.mivorio.dev86290.app235165;

/**
 * How playback of a playlist is started.
 */
public enum PlaylistTrigger {
    MANUAL
}
