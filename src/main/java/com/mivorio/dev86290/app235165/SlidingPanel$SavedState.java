/*
 * Carries the panel's open flag through a saved-state Parcel. writeToParcel writes the int after
 * the parent state, and the Parcel constructor reads it back in that same order.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR;

	/**
	 * Holds 1 for open and 0 for closed, as set by SlidingPanel.onSaveInstanceState.
	 */
	int value;

	SlidingPanel$SavedState(Parcelable superState) {
		super(superState);
	}

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		this.value = in.readInt();
	}

	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.value);
	}

	static {
		CREATOR = new SavedStateCreator();
	}
}
