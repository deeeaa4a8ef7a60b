/*
 * Passed to the playlist's moveToNext so it knows why it advances.
 */
package com.mivorio.dev86290.app235165;

/**
 * Why a playlist moves to its next track: MANUAL for a user's skip, COMPLETED when a track ended.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
