/*
 * Ties a SlidingPanel to SlideOutListener's behaviour and adds nothing of its own.
 */
package com.mivorio.dev86290.app235165;

/** Hides a SlidingPanel when its closing animation ends. */
final class PanelAnimationListener extends SlideOutListener {

	PanelAnimationListener(SlidingPanel slidingPanel) {
		super(slidingPanel);
	}
}
