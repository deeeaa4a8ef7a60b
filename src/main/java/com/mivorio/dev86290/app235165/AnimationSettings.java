/*
 * Reads the system transition animation scale; a missing setting counts as 1.0, so animations stay
 * on unless the scale is exactly 0.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.provider.Settings;

final class AnimationSettings {

	private AnimationSettings() { }

	/** False when the user turned transition animations off in the system settings. */
	static boolean areAnimationsEnabled(Context context) {
		return Settings.System.getFloat(context.getContentResolver(),
				Settings.System.TRANSITION_ANIMATION_SCALE, 1.0f) != 0.0f;
	}
}
