/*
 * Choices for what repeats when a track or a playlist ends.
 */
package com.mivorio.dev86290.app235165;

/**
 * What happens when a track or the playlist ends.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
