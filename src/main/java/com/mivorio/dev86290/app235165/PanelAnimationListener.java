package com.mivorio.dev86290.app235165;

import android.view.View;
import android.view.animation.Animation;

/** Hides a SlidingPanel when its closing animation ends. */
final class PanelAnimationListener implements Animation.AnimationListener {

	private final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel slidingPanel) {
		panel = slidingPanel;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}
}
