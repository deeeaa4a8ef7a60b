/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator { 

	@Override
	public Object createFromParcel(Parcel source) {
		return new AudioCacheMap(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
	}
