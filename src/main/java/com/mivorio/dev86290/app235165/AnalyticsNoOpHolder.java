/*
 * Holds the single shared AnalyticsNoOp, created when this holder class is first loaded.
 */
package com.mivorio.dev86290.app235165;

final class AnalyticsNoOpHolder {
		public static final AnalyticsNoOp instance = new AnalyticsNoOp((byte) 0);
	}
