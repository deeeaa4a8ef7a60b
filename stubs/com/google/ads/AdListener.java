// Stand-in for the AdMob SDK (not the real library): the ad listener.
package com.google.ads;

public interface AdListener {
	/**
	 * The real SDK passes the Ad to every callback; these take none.
	 */
	void onReceiveAd();

	void onFailedToReceiveAd(AdRequest.ErrorCode error);

	/** The ad was tapped and presents its screen. */
	void onPresentScreen();
}
