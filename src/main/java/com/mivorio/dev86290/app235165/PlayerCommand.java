/*
 * Lists the player operations whose support can depend on the player's current state.
 */
package com.mivorio.dev86290.app235165;

/**
 * Commands a player may or may not support in its current state.
 */
enum PlayerCommand {
    PLAY,
    PAUSE,
    STOP,
    SEEK_TO
}
