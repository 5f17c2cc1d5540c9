/*
 * LRU cache of bitmaps keyed by string, whose capacity passed to the constructor is counted in
 * kilobytes.
 */
package app.cloud;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    // Entry size in kilobytes
    @Override // androidx.collection.LruCache
    public final int sizeOf(String key, Bitmap bitmap) {
        // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 toward the
        // budget.
        return bitmap.getByteCount() / 1024;
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}
