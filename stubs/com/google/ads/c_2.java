// Stand-in for the AdMob SDK (not the real library): the ad listener, under the name the app's
// code uses.
package com.google.ads;

public interface c_2 {
	/** An ad was received. */
	void a();

	/** No ad was received. */
	void a(e error);

	/** The ad was tapped and presents its screen. */
	void b();
}
