package app.exif;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Ring cache of thumbnails for ThumbnailLoadTask: keys[i] is the item index whose bitmap sits in
 * bitmaps[i], and position is the next slot to overwrite. Callers lock on the cache itself.
 */
public final class BitmapCache {
    public boolean enabled;
    public Bitmap[] bitmaps;
    public int[] keys;
    public int capacity;
    public int position;

    /**
     * Makes size empty slots and enables the cache. Empty slots hold the key -1, which no item
     * index matches.
     */
    public synchronized void allocate(int size) {
        int[] newKeys = new int[size];
        Arrays.fill(newKeys, -1);
        this.keys = newKeys;
        this.bitmaps = new Bitmap[size];
        this.capacity = size;
        this.position = 0;
        this.enabled = true;
    }

    /**
     * Drops every slot and disables the cache until the next allocate. The bitmaps are not
     * recycled, since the list may still show them.
     */
    public synchronized void clear() {
        this.enabled = false;
        this.bitmaps = null;
        this.keys = null;
        this.capacity = 0;
        this.position = 0;
    }
}
