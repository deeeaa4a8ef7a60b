/*
 * Empty class with no state. Only the package-private byte constructor lets AnalyticsNoOpHolder
 * create it.
 */
package com.mivorio.dev86290.app235165;

public final class AnalyticsNoOp { 

	private AnalyticsNoOp() { }

	AnalyticsNoOp(byte ignored) {
		this();
	}
}
