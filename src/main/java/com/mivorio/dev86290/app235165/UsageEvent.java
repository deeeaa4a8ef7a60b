/*
 * Immutable record of one app use: its component, its time and its weight.
 */
package com.mivorio.dev86290.app235165;

import android.content.ComponentName;

/** One use of an app, weighted by value. */
final class UsageEvent {
	final ComponentName component;
	final long time;
	final float value;

	UsageEvent(ComponentName component, long time, float value) {
		this.component = component;
		this.time = time;
		this.value = value;
	}
}
