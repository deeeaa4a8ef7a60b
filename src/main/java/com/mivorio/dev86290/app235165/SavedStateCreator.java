/*
 * Parcelable creator that rebuilds each SlidingPanel$SavedState from its parcel and makes typed
 * arrays of it.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds SlidingPanel$SavedState from a parcel. */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
