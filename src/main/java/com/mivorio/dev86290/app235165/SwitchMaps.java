/*
 * Lookup tables that map enum ordinals to small case numbers for switches over LoadStatus and
 * RepeatMode.
 */
package com.mivorio.dev86290.app235165;

final class SwitchMaps {
    static final int[] $SwitchMap$com$mivorio$dev86290$app235165$LoadStatus = new int[LoadStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev86290$app235165$RepeatMode = new int[RepeatMode.values().length];

    static {
        try {
            // The three error statuses map to cases 1 to 3. Every other LoadStatus stays 0, so a
            // switch on it reaches the default branch.
            $SwitchMap$com$mivorio$dev86290$app235165$LoadStatus[LoadStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app235165$LoadStatus[LoadStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app235165$LoadStatus[LoadStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3. Each assignment is guarded, so a
        // missing constant leaves its slot at 0.
        try {
            $SwitchMap$com$mivorio$dev86290$app235165$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app235165$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app235165$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
