/*
 * Rebuilds AudioItem objects from a Parcel and allocates AudioItem arrays, as Android's Parcelable
 * creator contract requires.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for {@code AudioItem} instances.
 */
final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
