/*
 * Animation listener that hides its view when the animation ends; the start and repeat callbacks
 * do nothing.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;
import android.view.animation.Animation;

/** Hides a view (the banner, a panel) once its slide-out animation ends. */
class SlideOutListener implements Animation.AnimationListener {

	private final View view;

	SlideOutListener(View bar) {
		view = bar;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the hidden view no longer takes layout space.
		view.setVisibility(View.GONE);
	}
}
