/*
 * A LinearLayout panel that slides up from, and back down to, the bottom of a RelativeLayout
 * parent. setOpen does all the work: on open it pins the panel to the parent's bottom, shows it
 * and may slide it up by its own height; on close it slides and fades it down, or hides it at
 * once. The open flag is saved as 1 or 0 and applied again without animation on restore.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	private int duration;
	private boolean isOpen;
	private Animation fadeAnimation;
	Animation.AnimationListener animationListener;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.duration = 300;
		this.isOpen = false;
		this.fadeAnimation = null;
		// This listener is attached only to the closing slide in setOpen.
		this.animationListener = new PanelAnimationListener(this);

		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Duration comes from the slideDuration attribute and stays 300 ms when it is not set.
		this.duration = a.getInt(R.styleable.SlidingPanel_slideDuration, 300);
		a.recycle();

		// Loaded once here and added to every animated close.
		this.fadeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.fade);
	}

	public final void setOpen(boolean bVisible, boolean bAnimate) {
		// A call that asks for the current state does nothing, so it cannot restart an animation.
		if (bVisible != this.isOpen) {
			Rect rect = new Rect();
			// bView is true when some part of the panel is on screen; a close only animates in
			// that case.
			boolean bView = this.getLocalVisibleRect(rect);

			TranslateAnimation transAnim = null;
			AnimationSet animSet = new AnimationSet(true);
			// The flag changes before any animation starts, so state saved during a slide already
			// holds the target value.
			this.isOpen = bVisible;

			if (this.isOpen) {
				// Show panel.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// These params replace the panel's current ones and only take effect inside a
				// RelativeLayout parent.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.setLayoutParams(params);
				this.setVisibility(View.VISIBLE);

				if (bAnimate) {
					// Starts one panel height below the resting place, for example a 120 px panel
					// moves from offset 120 to 0; before the first layout getHeight is 0 and the
					// slide covers no distance.
					transAnim = new TranslateAnimation(0.0f, 0.0f,
							this.getHeight(), 0.0f);
				}
			} else {
				// No animation asked for, or nothing on screen: the panel is hidden at once and
				// transAnim stays null.
				if (!bAnimate || !bView) {
					this.setVisibility(View.GONE);
				} else {
					// Close panel.
					transAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
							this.getHeight());
					// The panel stays VISIBLE here, and the listener receives the end of this
					// slide.
					transAnim.setAnimationListener(this.animationListener);
					animSet.addAnimation(this.fadeAnimation);
				}
			}

			// A null transAnim means an unanimated close, so nothing is started.
			if (bAnimate && transAnim != null) {
				animSet.addAnimation(transAnim);
				// The set's duration is pushed to both the slide and the fade, overriding any
				// duration the fade resource sets.
				animSet.setDuration(this.duration);
				animSet.setInterpolator(new AccelerateInterpolator(1.0f));
				this.startAnimation(animSet);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SlidingPanel$SavedState state = new SlidingPanel$SavedState(super.onSaveInstanceState());
		state.value = this.isOpen ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State that this panel did not save goes straight to the parent.
		if (!(state instanceof SlidingPanel$SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SlidingPanel$SavedState saved = (SlidingPanel$SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Since isOpen starts false, restoring a closed panel does nothing and restoring an open
		// one shows it without sliding.
		this.setOpen(saved.value == 1, false);
	}
}
