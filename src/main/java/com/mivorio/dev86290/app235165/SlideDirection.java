/*
 * Directions in which a SlidingBanner can slide out: up or down.
 */
package com.mivorio.dev86290.app235165;

/** The edge a SlidingBanner slides out through. */
public enum SlideDirection {
	UP, DOWN
}
