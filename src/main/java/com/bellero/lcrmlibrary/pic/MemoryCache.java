/*
 * Keeps bitmaps in memory at two levels. A strong LruCache is bounded at 4 MiB of pixel bytes, and
 * anything it removes moves into a static, access-ordered map of up to 40 soft references that the
 * garbage collector may clear. getBitmap checks the hard cache first, then the soft map.
 * clearMemoryCache drops only the instance, so the next getInstance builds a new hard cache while
 * the static soft map keeps its entries.
 */
package com.bellero.lcrmlibrary.pic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    static MemoryCache memoryCache;
    private static final int SOFT_CACHE_CAPACITY = 40;
    private static final int hardCachedSize = 1024 * 1024 * 4;
    /**
     * Access order true makes get move an entry to the end, so removeEldestEntry drops the least
     * recently used entry once a put brings the size to 41.
     */
    private static final LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
            SOFT_CACHE_CAPACITY, 0.75f, true) {

        private static final long serialVersionUID = 1L;

        @Override
        public SoftReference<Bitmap> put(String key,
                                         SoftReference<Bitmap> value) {
            return super.put(key, value);
        }

        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, SoftReference<Bitmap>> eldest) {
            return size() > SOFT_CACHE_CAPACITY;
        }

    };

    private final LruCache<String, Bitmap> sHardBitmapCache;

    public MemoryCache() {
        sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
            @Override
            public int sizeOf(String key,
                              Bitmap bitmap) {
                // A 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40,000 bytes, so about 104
                // such bitmaps fit in 4,194,304.
                return bitmap.getRowBytes()
                        * bitmap.getHeight();
            }

            // Entries evicted from the hard cache are kept as soft references
            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                // LruCache also calls this when put replaces an existing key, so the replaced
                // bitmap lands in the soft map too. This runs inside putBitmap's lock on the hard
                // cache, so the lock order is hard then soft, and getBitmap never holds both.
                synchronized (sSoftBitmapCache) {
                    sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
                }
            }
        };
    }

    public static MemoryCache getInstance() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    public static void clearMemoryCache() {
        memoryCache = null;
    }

    public boolean putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(key, bitmap);
                return true;
            }
        }
        return false;
    }

    public Bitmap getBitmap(String key) {
        synchronized (sHardBitmapCache) {
            Bitmap result = sHardBitmapCache.get(key);
            if (result != null) {
                return result;
            }
        }
        // Read outside the hard cache lock; the soft map is guarded by its own lock.
        synchronized (sSoftBitmapCache) {
            SoftReference<Bitmap> softResult = sSoftBitmapCache.get(key);
            if (softResult != null) {
                Bitmap result = softResult.get();
                if (result != null) {
                    return result;
                } else {
                    // The referent was collected, so the dead entry is removed so it does not
                    // count toward the 40-entry limit.
                    sSoftBitmapCache.remove(key);
                }
            }
        }
        return null;
    }

}
