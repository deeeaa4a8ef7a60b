/*
 * Rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays, as Android's Parcelable
 * creator contract requires.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for CacheItem instances.
 */
final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CacheItem(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
