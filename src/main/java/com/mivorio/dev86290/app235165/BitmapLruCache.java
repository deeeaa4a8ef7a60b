/*
 * In-memory bitmap cache for Volley's ImageLoader, shared as one lazily created instance and
 * measured in kilobytes. Bitmaps reaching 2048 pixels on either side are scaled to 1024x1024
 * before storage. Each entry is weighed by its byte size in KB, so the LruCache evicts least
 * recently used bitmaps once the total passes a quarter of the maximum heap.
 */
package com.mivorio.dev86290.app235165;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap memory cache for Volley.
 */
public class BitmapLruCache extends android.support.v4.util.LruCache implements ImageLoader.ImageCache {
    private static BitmapLruCache instance = null;
    
    public static Bitmap scaleIfNecessary(Bitmap aBitmap)
    {
        Bitmap result = aBitmap;
        // Example: a 3000x1500 bitmap is scaled because its width is at least 2048, while a
        // 2047x2047 bitmap is stored unchanged.
        if ( aBitmap != null
          && (aBitmap.getHeight() >= 2048 || aBitmap.getWidth() >= 2048) )
        {
            int width = 1024;
            int height = 1024;             

            // Both sides become 1024 whatever the original proportions, so 3000x1500 becomes
            // 1024x1024.
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(aBitmap, width, height, true);
            if (sizedBitmap != null) {
                result = sizedBitmap;
            }
        }

        return result;
    }    

    public static BitmapLruCache getInstance() {
        if (BitmapLruCache.instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (BitmapLruCache.class) {
                if (BitmapLruCache.instance == null) {
                    BitmapLruCache.instance = new BitmapLruCache();
                }
            }
        }
        return BitmapLruCache.instance;
    }

    /**
     * Uses a quarter of the maximum heap, measured in kilobytes.
     */
    private BitmapLruCache() {
        // Example: a 256 MB maximum heap is 262144 KB, which gives a cache limit of 65536 KB.
        this(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 4);
    }

    /**
     * @param maxSize cache size in kilobytes.
     */
    private BitmapLruCache(final int maxSize) {
        super(maxSize);
    }

    @Override
    public final Bitmap getBitmap(final String key) {
        return (Bitmap) this.get(key);
    }

    @Override
    public final void putBitmap(final String key, final Bitmap bitmap) {
        Bitmap scaled = BitmapLruCache.scaleIfNecessary(bitmap);
        if (null != scaled) {
            this.put(key, scaled);
        }
    }

    // Size of an entry in kilobytes.
    @Override
    protected final int sizeOf(final Object key, final Object o) {
        Bitmap bitmap = (Bitmap) o;
        // Example: a 1024x1024 ARGB_8888 bitmap has 4096 row bytes times 1024 rows, 4 MB, so its
        // weight is 4096.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
