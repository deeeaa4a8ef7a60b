/*
 * Chooses whether a playlist advances in list order or at random.
 */
package com.mivorio.dev86290.app235165;

/**
 * Order in which a playlist advances.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
