/*
 * Callback pair: one call when an ad arrives, one with the view when it fails.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

/** Told by AdViewListener whether an ad came; on failure it may show a fallback in the view. */
public interface AdFallbackListener {

	void onAdReceived();

	void onAdFailed(View view);
}
