/*
 * Keeps one immutable CacheItem per url and changes it by copying it into a CacheItemBuilder,
 * setting one field and putting the result back. An item's fields hold the play position (id), the
 * CacheEntry state, the downloaded flag and the local path, and each typed put or get of
 * CacheStore maps onto one of them. Map access is synchronized on the instance. The two state
 * setters call the listener only after leaving the lock, and only when the state really changed.
 * Entries travel by Parcel in intents and by DataOutputStream to the cache file; each reader
 * mirrors its writer field by field.
 */
package com.mivorio.dev86290.app235165;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per URL, kept in memory, parcelled to the saver and loader
 * services and written to the cache file by them. State changes are reported to the listener.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order is kept, and replacing an existing key keeps its place, so the file and the
     * parcel list urls in the order they were first stored.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Holds one listener only: registering another replaces it, and null stops notifications.
     */
    private CacheItemListener listener;

    public AudioCacheMap() {
    }

    /**
     * Mirrors writeToParcel: a count, then the key and the item for each entry; the byte argument
     * is not read.
     */
    AudioCacheMap(Parcel source, byte unused) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            items.put(key, new CacheItem(source, (byte) 0));
        }
    }

    /**
     * Reads a map written by writeTo.
     */
    AudioCacheMap(DataInputStream in) throws IOException {
        // Reads in writeTo's order: count, then key, position, state name, downloaded flag and
        // path. A state name that CacheEntry lacks throws IllegalArgumentException.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.id = in.readInt();
            builder.state = CacheEntry.valueOf(in.readUTF());
            builder.loaded = in.readBoolean();
            builder.path = in.readUTF();
            items.put(key, builder.build());
        }
    }

    /**
     * Any change to this field order needs the same change in the stream constructor, or saved
     * files no longer load.
     */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.id);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.loaded);
            out.writeUTF(item.path);
        }
    }

    private CacheItemBuilder edit(String key) {
        CacheItem item = items.get(key);
        // A missing key starts from a fresh builder, so any put creates the entry.
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public synchronized void registerListener(CacheItemListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the local path of the key's file.
     */
    @Override
    public synchronized void putString(String key, String value) {
        CacheItemBuilder builder = edit(key);
        builder.path = value;
        // putString on an unknown url adds an item with only the path set; every other field keeps
        // the fresh builder's value.
        items.put(key, builder.build());
    }

    /**
     * @return The local path if the file is marked downloaded, else an empty string.
     */
    @Override
    public synchronized String getString(String key) {
        CacheItem item = getItem(key);
        // A stored path stays hidden here until putBoolean marks the file downloaded.
        return item.loaded ? item.path : "";
    }

    /**
     * @return Where the key's file is to be stored in the cache folder: its name, after the
     *         url's hash, as urls of different files may end in the same name.
     */
    @Override
    public String getLocalizedString(String key) {
        // For a url ending in /ep1.mp3 this gives the cache folder plus the url's hash in hex, a
        // dash and the guessed name, such as cache/<hex>-ep1.mp3.
        return new File(getCurrentKey(), Integer.toHexString(key.hashCode()) + "-"
                + URLUtil.guessFileName(key, null, null)).getAbsolutePath();
    }

    /**
     * @return The stored local path, empty if none.
     */
    @Override
    public synchronized String getRawString(String key) {
        return getItem(key).path;
    }

    /**
     * Stores the play position.
     */
    @Override
    public synchronized void putInt(String key, int value) {
        CacheItemBuilder builder = edit(key);
        builder.id = value;
        items.put(key, builder.build());
    }

    /**
     * @return The play position, -1 if the key is not in the cache.
     */
    @Override
    public synchronized int getInt(String key) {
        CacheItem item = items.get(key);
        // Unlike getItem's empty item, -1 tells an unknown url apart from position 0; AudioService
        // clamps it to 0 with Math.max.
        return item != null ? item.id : -1;
    }

    /**
     * Marks the file downloaded or not.
     */
    @Override
    public synchronized void putBoolean(String key, boolean value) {
        CacheItemBuilder builder = edit(key);
        builder.loaded = value;
        items.put(key, builder.build());
    }

    @Override
    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean isDownloaded(String key) {
        return getItem(key).loaded;
    }

    @Override
    public void putObject(String key, CacheEntry entry) {
        CacheEntry old;
        // The old state is taken under the lock, but notifyChanged runs after the lock is left, so
        // the listener never runs while the map is locked.
        synchronized (this) {
            CacheItemBuilder builder = edit(key);
            old = builder.state;
            builder.state = entry;
            items.put(key, builder.build());
        }
        notifyChanged(key, old, entry);
    }

    @Override
    public void putPositionAndStatus(String key, int position, CacheEntry value) {
        CacheEntry old;
        synchronized (this) {
            CacheItemBuilder builder = edit(key);
            old = builder.state;
            builder.id = position;
            builder.state = value;
            items.put(key, builder.build());
        }
        notifyChanged(key, old, value);
    }

    private void notifyChanged(String key, CacheEntry old, CacheEntry entry) {
        CacheItemListener l = listener;
        // An unchanged state is not reported: putObject(url, PAUSED) twice notifies only once.
        if (l != null && old != entry) {
            l.onItemChanged(key, entry);
        }
    }

    /**
     * @return The state, NONE if the key is not in the cache.
     */
    @Override
    public synchronized CacheEntry getObject(String key) {
        return getItem(key).state;
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * @return The cache folder on external storage.
     */
    @Override
    public String getCurrentKey() {
        // A fixed folder under external storage; like getLocalizedString it is not synchronized,
        // since it touches no item.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev86290.app235165/cache").getAbsolutePath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Same layout that the Parcel constructor reads: the count first, then the key and the
        // item for each entry.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
