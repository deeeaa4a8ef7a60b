package com.mivorio.dev86290.app235165;

/**
 * Indicates whether audio focus is held or not.
 */
enum AudioFocus {
    /** There is no audio focus and no ducking is allowed. */
    NoFocusNoDuck,
    
    /** There is no audio focus, but ducking is allowed. */
    NoFocusCanDuck,
    
    /** There is audio focus. */
    Focused
}
