package com.mivorio.dev86290.app235165;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * The image view is held softly, so a pending load does not keep it alive.
 */
public final class SoftImageSetter implements IconCallback {

	private final SoftReference viewRef;
	private final int tagId;

	/**
	* Holds the image view and the tag expected on it for verification upon return
	* @param image ImageView to update with Drawable
	* @param tag Identifier for performing tag matching
	*/
	public SoftImageSetter(ImageView image, int tag) {
		viewRef = new SoftReference(image);
		tagId = tag;
	}

	@Override
	public final void onIconLoaded(Drawable icon) {
		final ImageView image = (ImageView) viewRef.get();
		if (image != null) {
			final Object tag = image.getTag();
			// Applies only when the view still carries the requested tag. An icon arriving after
			// the view was re-tagged is dropped.
			if (tag != null && tag instanceof Integer) {
				final Integer tagValue = (Integer) tag;
				if (tagValue.intValue() == tagId) {
					// Clearing the tag turns any later delivery for the same id into a no-op.
					image.setTag(null);
					image.setImageDrawable(icon);
				}
			}
		}
	}
}
