/*
 * Keeps decoded bitmaps in two tiers. The first is a hard LruCache bounded by total bitmap bytes.
 * The second is a static, access-ordered map of soft references that receives whatever leaves the
 * hard cache. getBitmap checks the hard tier first, then the soft tier; a soft hit is returned
 * without being moved back into the hard cache. Each tier is guarded by a lock on its own object.
 */
package tw.dorlenor.com.a703.pic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    static MemoryCache memoryCache = null;
    private static final int SOFT_CACHE_CAPACITY = 40;
    private static final int hardCachedSize = 1024 * 1024 * 4;
    private static final LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
                    return super.put(key, value);
                }

                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<String, SoftReference<Bitmap>> eldest) {
                    return size() > SOFT_CACHE_CAPACITY;
                }
            };
    private final LruCache<String, Bitmap> sHardBitmapCache =
            new LruCache<String, Bitmap>(hardCachedSize) {
                @Override
                public int sizeOf(String key, Bitmap value) {
                    // Counts bytes toward the 4 MiB limit. For example, a 100x100 ARGB_8888 bitmap
                    // has 400 row bytes, so it costs 40000.
                    return value.getRowBytes() * value.getHeight();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            Bitmap oldValue, Bitmap newValue) {
                    // This runs both on eviction and when a put replaces an existing key, so the
                    // displaced bitmap moves down to the soft map in either case.
                    synchronized (sSoftBitmapCache) {
                        sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            };

    public static MemoryCache getInstance() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    public static void clearMemoryCache() {
        // Only the singleton is dropped. The static soft map keeps its entries, so a new instance
        // can still return them.
        memoryCache = null;
    }

    public boolean putBitmap(String id, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(id, bitmap);
                return true;
            }
        }
        return false;
    }

    public Bitmap getBitmap(String id) {
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(id);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // The soft map is accessed under its own lock. Because of access ordering, even this get
        // changes the map's structure.
        synchronized (sSoftBitmapCache) {
            SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(id);
            if (bitmapReference != null) {
                final Bitmap bitmap = bitmapReference.get();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    sSoftBitmapCache.remove(id);
                }
            }
        }
        return null;
    }


}
