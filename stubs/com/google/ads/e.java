// Stand-in for the AdMob SDK (not the real library): the error codes of a failed ad request,
// under the name the app's code uses.
package com.google.ads;

public enum e {
	INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
