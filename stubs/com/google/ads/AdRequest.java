// Stand-in for the AdMob SDK (not the real library): an ad request, and the error codes of a
// failed one.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
