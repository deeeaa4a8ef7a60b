package com.mivorio.dev86290.app235165;

/**
 * Cache Item builder class.
 */
public final class CacheItemBuilder {

    /**
     * The item's id.
     */
    int id;

    /**
     * The item's state.
     */
    CacheEntry state;

    /**
     * The item's loaded state.
     */
    boolean loaded;

    /**
     * The item's loaded path.
     */
    String path;

    /**
     * Constructs a {@code CacheItemBuilder} with an empty path.
     */
    public CacheItemBuilder() {
        // Other fields keep the Java defaults: id 0, null state, loaded false.
        this.path = "";
    }
    
    /**
     * 
     * @param source {@code CacheItem} to copy into the new builder.
     */
    public CacheItemBuilder(final CacheItem source) {
        // source must be non-null. Fields are copied as they are.
        this.id = source.id;
        this.state = source.state;
        this.loaded = source.loaded;
        this.path = source.path;
    }

    /**
     * @return The CacheItem.
     */
    public final CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
