/*
 * Holds the record for one cached URL as an immutable value. CacheItemBuilder builds it, and
 * CREATOR lets it pass between components as a Parcel. Both constructors fill the same four
 * fields. The Parcel constructor must read them in exactly the order writeToParcel writes them.
 */
package com.mivorio.dev86290.app235165;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the cache holds for one URL: the play position, the state, whether the file is downloaded
 * and the local path. Immutable; changed copies are made through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    /**
     * Every call to empty() returns this one shared instance, which works because no field can
     * change after construction.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    /**
     * The play position.
     */
    final int id;
    final CacheEntry state;
    final boolean loaded;
    final String path;

    /**
     * A null state or path from the builder becomes NONE or an empty string, so neither field is
     * null on this path.
     */
    CacheItem(CacheItemBuilder builder, byte unused) {
        this.id = builder.id;
        this.state = builder.state != null ? builder.state : CacheEntry.NONE;
        this.loaded = builder.loaded;
        this.path = builder.path != null ? builder.path : "";
    }

    CacheItem(Parcel source, byte unused) {
        this.id = source.readInt();
        // The state travels as its constant name, and valueOf throws IllegalArgumentException for
        // a name the enum does not have.
        this.state = CacheEntry.valueOf(source.readString());
        this.loaded = source.readInt() != 0;
        this.path = source.readString();
    }

    /**
     * @return An item with position 0, state NONE, not downloaded and an empty path.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheEntry getState() {
        return state;
    }

    /**
     * @return true if the file is marked downloaded.
     */
    public boolean isComplete() {
        return loaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(state.name());
        dest.writeInt(loaded ? 1 : 0);
        dest.writeString(path);
    }
}
