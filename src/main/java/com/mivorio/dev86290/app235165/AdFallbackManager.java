/*
 * Picks a fallback ad provider when an ad view reports a failure, and resets the fallback position
 * when an ad arrives. All state is static, so every instance of the manager shares the fallback
 * index and the lazily created provider references. On a failure, the index is advanced and
 * candidate slots are scanned from there up to maxFallbackIndex. If a provider is chosen, this
 * manager becomes its host, it is marked shown, and it is handed the child view matching its
 * layout id. A received ad resets the index to 0, so the next failure starts scanning again from
 * slot 1.
 */
package com.mivorio.dev86290.app235165;

import android.view.View;

/** Manages Ad fallback and Ad provider classes */
public final class AdFallbackManager implements AdFallbackListener {

	/**
	 * Compile-time switch. While false, the LeadBolt branch in onAdFailed is skipped and
	 * maxFallbackIndex evaluates max(0, 7).
	 */
	private static final boolean leadBoltEnabled = false;
	private static final boolean debugMode = false;
	/**
	 * Position in the fallback chain, shared statically. onAdFailed advances it and onAdReceived
	 * resets it.
	 */
	private static int currentFallbackIndex = 0;
	private static AdNetworkLoader adNetworkLoaderRef = null;
	private static AdNetworkBanner adNetworkBannerRef = null;
	private static AdNetworkInterstitial adNetworkInterstitialRef = null;
	/**
	 * Created on first use as a fallback and then reused for later failures.
	 */
	private static LeadBoltProvider leadBoltProviderRef = null;
	private static AdNetworkDelegate adNetworkDelegateRef = null;
	private static AdNetworkOverlay adNetworkOverlayRef = null;
	private static AdNetworkNative adNetworkNativeRef = null;
	private static int slotC = -1;
	private static int slotD = -1;
	private static int slotE = -1;
	private static int slotF = 0;
	private static int slotG = -1;
	private static int slotH = -1;
	private static int slotI = -1;
	private static int slotJ = -1;
	private static int slotK = -1;
	private static int slotL = -1;
	private static int slotM = -1;
	private static int slotN = -1;
	private static int slotO = -1;
	private static int slotP = -1;
	private static boolean flagQ = false;
	/**
	 * Inclusive upper bound of the fallback scan. With the flag false this is max(0, 7) = 7; with
	 * it true, max(1, 7) is still 7.
	 */
	private static final int maxFallbackIndex = Math.max((leadBoltEnabled ? 1 : 0), 7);

	static void checkProviderReferences() {
		if (adNetworkLoaderRef != null) {
			final AdNetworkLoader ignore = adNetworkLoaderRef;
		}
		if (adNetworkBannerRef != null) {
			final AdNetworkBanner ignore = adNetworkBannerRef;
		}
		if (adNetworkInterstitialRef != null) {
			final AdNetworkInterstitial ignore = adNetworkInterstitialRef;
		}
		if (leadBoltProviderRef != null) {
			final LeadBoltProvider ignore = leadBoltProviderRef;
		}
		if (adNetworkDelegateRef != null) {
			final AdNetworkDelegate ignore = adNetworkDelegateRef;
		}
		if (adNetworkOverlayRef != null) {
			final AdNetworkOverlay ignore = adNetworkOverlayRef;
		}
		if (adNetworkNativeRef != null) {
			final AdNetworkNative ignore = adNetworkNativeRef;
		}
	}

	static void checkProviderStates() {
		if (adNetworkLoaderRef != null) {
			final AdNetworkLoader ignore = adNetworkLoaderRef;
		}
		if (adNetworkBannerRef != null) {
			final AdNetworkBanner ignore = adNetworkBannerRef;
		}
		if (adNetworkInterstitialRef != null) {
			final AdNetworkInterstitial ignore = adNetworkInterstitialRef;
		}
		if (leadBoltProviderRef != null) {
			final LeadBoltProvider ignore = leadBoltProviderRef;
		}
		if (adNetworkDelegateRef != null) {
			final AdNetworkDelegate ignore = adNetworkDelegateRef;
		}
		if (adNetworkOverlayRef != null) {
			final AdNetworkOverlay ignore = adNetworkOverlayRef;
		}
		if (adNetworkNativeRef != null) {
			final AdNetworkNative ignore = adNetworkNativeRef;
		}
	}

	static void checkProviderHandles() {
		if (adNetworkLoaderRef != null) {
			final AdNetworkLoader loader = adNetworkLoaderRef;
		}
		if (adNetworkBannerRef != null) {
			final AdNetworkBanner loader = adNetworkBannerRef;
		}
		if (adNetworkInterstitialRef != null) {
			final AdNetworkInterstitial loader = adNetworkInterstitialRef;
		}
		if (leadBoltProviderRef != null) {
			final LeadBoltProvider loader = leadBoltProviderRef;
		}
		if (adNetworkDelegateRef != null) {
			final AdNetworkDelegate loader = adNetworkDelegateRef;
		}
		if (adNetworkOverlayRef != null) {
			final AdNetworkOverlay loader = adNetworkOverlayRef;
		}
		if (adNetworkNativeRef != null) {
			final AdNetworkNative loader = adNetworkNativeRef;
		}
	}

 @Override
	public final void onAdReceived() {
		// Back to the start of the chain: the next onAdFailed increments this to 1 and scans from
		// there.
		currentFallbackIndex = 0;
	}

	@Override
	public final void onAdFailed(View view) {
		// A null view gives the fallback nowhere to inflate, so the index is left unchanged and
		// nothing is chosen.
		if (view != null) {
			// Advance first so the scan begins past the current slot; for example, from 0 the loop
			// runs over slots 1 to 7.
			currentFallbackIndex += 1;
			SlidingBanner nextFallback = null;
			// Slots are checked in ascending order and the first match breaks the loop. When none
			// matches, nextFallback stays null and the rest of the method does nothing.
			for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
				if (leadBoltEnabled && i == -1) {
					if (leadBoltProviderRef == null) {
						// Created only once; later failures reuse the same static instance.
						leadBoltProviderRef = new LeadBoltProvider();
					}
					nextFallback = leadBoltProviderRef;
					break;
				}
				// add else if for ad service # 1, # 2, etc
			}
			if (nextFallback != null) {
				// Attach this manager as host and flag the provider shown before it is given its
				// view.
				nextFallback.host = this;
				nextFallback.shown = true;
			}
			if (nextFallback != null) {
				// The provider's layout is looked up inside the failed ad's host view. If no such
				// child exists, the provider stays marked shown but onInflated is not called.
				final View child = ViewUtils.findChildView(view, nextFallback.getLayoutId());
				if (child != null) {
					nextFallback.onInflated(child);
				}
			}
		}
	}
}
