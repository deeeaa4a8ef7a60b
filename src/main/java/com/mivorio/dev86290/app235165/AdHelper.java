/*
 * Creates one ad view per screen inside its contentLayout. Only the newest view is tracked,
 * through a weak static reference, so the static field does not keep a finished screen alive.
 * releaseAds destroys and detaches that view and clears the reference, and resumeAds then builds a
 * fresh one; pauseAds only stops loading.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Ad lifecycle shared by the screens. The ad view (the AdMob stand-in) goes at the end of the
 * screen's contentLayout, reports to AdViewListener, and a failed ad goes to AdFallbackManager.
 * Ads are released on pause and set up again on resume.
 */
final class AdHelper {

	private static WeakReference adViewRef = null;
	/** AdViewListener holds its fallback handler weakly; this keeps it alive. */
	private static final AdFallbackManager fallbackManager = new AdFallbackManager();

	private AdHelper() { }

	/** Sets up the ad in the activity's contentLayout; screens without one show no ad. */
	static void initAds(Activity activity) {
		// findViewById gives null on screens without contentLayout, and the overload then returns
		// before making a view.
		initAds(activity, (LinearLayout) activity.findViewById(R.id.contentLayout));
	}

	static void initAds(Activity activity, LinearLayout contentLayout) {
		if (activity == null || contentLayout == null) {
			return;
		}
		final AdView adView = new AdView(activity);
		adView.setId(R.id.ad_view);
		// The listener gets the layout and this fixed id rather than the view itself.
		adView.setAdListener(new AdViewListener(contentLayout, R.id.ad_view, fallbackManager));
		contentLayout.addView(adView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A second initAds replaces the reference, so pause and release act only on the newest
		// view.
		adViewRef = new WeakReference(adView);
		adView.loadAd(new AdRequest());
	}

	private static AdView currentAdView() {
		return adViewRef == null ? null : (AdView) adViewRef.get();
	}

	static void pauseAds() {
		final AdView adView = currentAdView();
		if (adView != null) {
			adView.stopLoading();
		}
	}

	static void releaseAds() {
		final AdView adView = currentAdView();
		if (adView != null) {
			adView.destroy();
			if (adView.getParent() instanceof ViewGroup) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
		}
		// Cleared even when the view was already collected, so resumeAds always rebuilds after a
		// release.
		adViewRef = null;
	}

	static void resumeAds(Activity activity) {
		// Builds a view only when none is live, that is after releaseAds or once the weak
		// reference has been cleared.
		if (currentAdView() == null) {
			initAds(activity);
		}
	}

	static void startAds() {
		AdFallbackManager.checkProviderReferences();
	}

	static void stopAds() {
		AdFallbackManager.checkProviderStates();
	}

	/** Called as a screen is left with back, before it finishes. */
	static void showExitAd(Activity activity) {
		AdFallbackManager.checkProviderHandles();
	}
}
