/*
 * Starts an animation on a view when run later, holding the view only weakly. It does nothing if
 * the view was collected, the animation is null or the view is GONE.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation anim) {
		viewRef = new WeakReference(view);
		animation = anim;
	}

@Override
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation anim = animation;
		if (view != null && anim != null && view.getVisibility() != View.GONE) {
			view.startAnimation(anim);
		}
	}
}
