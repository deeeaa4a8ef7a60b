/*
 * Bridges AdMob ad callbacks to an AdFallbackListener and to analytics. The host view and the
 * fallback handler are both held weakly, so once either is collected only the tracking calls still
 * run. On failure, the ad view found by its id inside the host view is hidden and the handler is
 * asked for a fallback; on success, the handler is told to reset. A click opens a fixed URL and
 * shows a short toast if no activity can handle it.
 */
package com.mivorio.dev86290.app235165;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.ref.WeakReference;

/** Link AdMob Ad to AdFallback on failure */
public final class AdViewListener implements View.OnClickListener, AdListener {

	final WeakReference listenerRef;
	final WeakReference viewRef;
	final int adViewId;
	final int fallbackIndex;

	public AdViewListener(View view, int id, AdFallbackListener handler) {
		viewRef = new WeakReference(view);
		fallbackIndex = 0;
		adViewId = id;
		listenerRef = new WeakReference(handler);
	}

	@Override
	public final void onReceiveAd() {
		AnalyticsUtil.trackAdReceived();
		final AdFallbackListener listener = (AdFallbackListener) listenerRef.get();
		if (listener != null) {
			listener.onAdReceived();
		}
	}

	@Override
	public final void onFailedToReceiveAd(AdRequest.ErrorCode error) {
		if (viewRef != null) {
			final View view = (View) viewRef.get();
			if (view != null) {
				final View ad = view.findViewById(adViewId);
				if (ad != null) {
					// Hide the failed AdMob view before the handler places a fallback into the
					// same host view.
					ad.setVisibility(View.GONE);
				}
				final AdFallbackListener listener = (AdFallbackListener) listenerRef.get();
				if (listener != null) {
					listener.onAdFailed(view);
				}
			}
		}
		// Tracked even when the view or handler has already been collected.
		AnalyticsUtil.trackAdFailed();
	}

	@Override
	public final void onPresentScreen() {
		AnalyticsUtil.trackAdMobClick();
	}

	@Override
	public final void onClick(View clicked) {
		final Context context = clicked.getContext();
		if (context != null) {
			try {
				IntentUtils.openUrl(context, "http://www.appmaker.example");
			} catch(ActivityNotFoundException e) {
				// Thrown when no installed app can open the URL; the user gets a toast instead of
				// a crash.
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
