/*
 * Handles pinch gestures by writing a TouchImageView's fields directly. onScaleBegin switches the
 * view to zoom mode. Each onScale then updates the scale, the pan limits and the matrix, and asks
 * the view to keep its content in bounds.
 */
package com.mivorio.dev86290.app235165;

import android.view.ScaleGestureDetector;

/** Two-finger zoom of a TouchImageView between its minScale and maxScale. */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final TouchImageView view;

	ScaleListener(TouchImageView touchImageView, byte ignored) {
		view = touchImageView;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.mode = TouchImageView.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		final float previousScale = view.currentScale;
		view.currentScale = Math.max(view.minScale, Math.min(view.maxScale, previousScale * detector.getScaleFactor()));
		// Clamping comes first, so the matrix gets only the change that fits: at 1.8 with a
		// maximum of 2.0 and a pinch factor of 1.5, the scale becomes 2.0 and the factor applied
		// is 2.0/1.8, about 1.11.
		final float factor = view.currentScale / previousScale;
		// How far the scaled content overhangs the view; this is negative when the content is
		// smaller than the view.
		view.maxTransX = view.contentWidth * view.currentScale - view.viewWidth;
		view.maxTransY = view.contentHeight * view.currentScale - view.viewHeight;
		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		view.keepInBounds();
		return true;
	}
}
