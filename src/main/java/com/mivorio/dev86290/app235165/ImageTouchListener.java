/*
 * Pans a TouchImageView's matrix by finger movement and treats a near-still tap as a click, using
 * the view's shared mode, points and matrix.
 */
package com.mivorio.dev86290.app235165;

import android.view.MotionEvent;
import android.view.View;

/** One-finger panning of a TouchImageView; hands every event to its scale detector first. */
final class ImageTouchListener implements View.OnTouchListener {

	/**
	 * Pixel drift still counted as a click: a (2, 1) shift clicks, a (3, 0) shift doesn't.
	 */
	private static final int CLICK_SLOP = 3;

	private final TouchImageView view;

	ImageTouchListener(TouchImageView touchImageView) {
		view = touchImageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.lastPoint.set(x, y);
			view.startPoint.set(x, y);
			view.mode = TouchImageView.DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.mode == TouchImageView.DRAG) {
				// Moves by the change since the last event: (100,100) to (110,95) translates by
				// (10,-5).
				view.matrix.postTranslate(x - view.lastPoint.x, y - view.lastPoint.y);
				view.keepInBounds();
				view.lastPoint.set(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.mode = TouchImageView.NONE;
			if (Math.abs(x - view.startPoint.x) < CLICK_SLOP && Math.abs(y - view.startPoint.y) < CLICK_SLOP) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			view.mode = TouchImageView.NONE;
			break;
		default:
			break;
		}
		view.setImageMatrix(view.matrix);
		view.invalidate();
		// Consuming ACTION_DOWN is what makes Android deliver the rest of the gesture here.
		return true;
	}
}
