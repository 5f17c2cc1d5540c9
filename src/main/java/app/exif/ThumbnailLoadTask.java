/*
 * Loads list thumbnails on an AsyncTask worker and keeps the most recent ones in a fixed-size ring
 * buffer for an adapter to read. The UI calls start once, then setVisibleRange whenever the
 * visible rows change. That rebuilds a LIFO stack of indices, with the visible rows on top and
 * their neighbours beneath, and wakes the worker. doInBackground drains the stack through
 * loadNext, which decodes via loadBitmap and stores the result in bitmapCache. Between drains it
 * walks every item once so that missing thumbnail files get written. This object's monitor guards
 * the stack and queuedIndices, and the cache's own monitor guards the cache.
 */
package app.exif;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Stack;

import app.bitmap.BitmapLoader;
import app.bitmap.ImageOrientation;
import app.bitmap.ThumbnailCreator;
import app.media.MediaFiles;

public final class ThumbnailLoadTask extends AsyncTask<Void, Boolean, Void> {

    public BaseAdapter adapter;
    public ContentResolver resolver;
    /**
     * True from start until the task is cancelled or finishes; while it is false, getCachedBitmap,
     * loadNext, cancelLoading and setVisibleRange do nothing.
     */
    public boolean active;
    /**
     * Set by cancelLoading under this monitor; every worker loop checks it, and onProgressUpdate
     * stops refreshing the adapter once it is set.
     */
    public boolean cancelled;
    /**
     * Set when the cache could not be shrunk after an OutOfMemoryError and the worker gave up.
     */
    public boolean outOfMemory;
    /**
     * Handshake flag: setVisibleRange sets it and notifies, and the idle worker waits for it and
     * then clears it.
     */
    public boolean resumeRequested;
    /**
     * Counts batched progress updates from 1 up to 3; loadBitmap sets it to 3 so that the next
     * batched update refreshes at once.
     */
    public int progressState;
    public final BitmapCache bitmapCache = new BitmapCache();
    /**
     * Number of ring-buffer slots, at most 200; shrinkCache halves it after an OutOfMemoryError.
     */
    public int cacheCapacity;
    public final ArrayList<PhotoItem> items = new ArrayList();
    /**
     * Every index pushed since the last range change, in push order, so shrinkCache can rebuild
     * loadStack after clearing it.
     */
    public final ArrayList<Integer> queuedIndices = new ArrayList();
    /**
     * Pending loads; the index pushed last is loaded first.
     */
    public final Stack<Integer> loadStack = new Stack();
    /**
     * Visible range from the last setVisibleRange call, both ends inclusive; loadNext compares
     * against it to choose the kind of progress update.
     */
    public int firstVisible = 0;
    public int lastVisible = 0;
    public int visibleCount;

    public ThumbnailLoadTask() {
        // With no bitmap array, cache lookups and stores are skipped until onPreExecute allocates
        // one.
        this.bitmapCache.bitmaps = null;
    }

    /**
     * Drops pending loads and cached bitmaps; start calls it before a run, and the completion
     * callbacks call it after one.
     */
    public final synchronized void reset() {
        this.loadStack.clear();
        this.queuedIndices.clear();
        this.bitmapCache.clear();
    }

    public final void start(ContentResolver resolver, BaseAdapter adapter, ArrayList<PhotoItem> items) {
        if ((adapter != null) && (resolver != null)) {
            // An empty list returns before the task is executed, so nothing is loaded.
            if (items.size() == 0) {
                return;
            }

            int cacheCount = 200;
            // Example: 80 items give 80 slots, and 500 items give 200.
            this.cacheCapacity = Math.min(items.size(), cacheCount);

            reset();
            // The items are copied into this task's own list, so later changes to the caller's
            // list do not shift indices.
            this.items.clear();
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }

            this.adapter = adapter;
            this.active = true;
            this.resolver = resolver;
            // The shared pool keeps this long-lived worker from holding up AsyncTasks on the
            // serial executor; an AsyncTask can be executed only once, so a second start on the
            // same instance throws.
            this.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Called by the worker after an OutOfMemoryError. It halves the capacity and, if that still
     * covers the visible rows, rebuilds the cache and the queue so loading can go on. Example:
     * with 30 visible rows, 200 slots become 100, then 50; a third call gives 25, which is below
     * 30, so it returns false. The capacity stays halved even when false is returned.
     */
    public final boolean shrinkCache() {
        this.cacheCapacity /= 2;
        if (this.cacheCapacity < this.visibleCount) {
            return false;
        } else {
            // Old bitmaps are dropped before the smaller arrays are allocated, and the adapter is
            // refreshed because the thumbnails it showed are gone from the cache.
            this.bitmapCache.clear();
            if (this.adapter != null) {
                this.publishProgress(new Boolean[]{true});
            }

            try {
                this.bitmapCache.allocate(this.cacheCapacity);
            } catch (OutOfMemoryError e) {
                e.toString();
                return false;
            }

            // Pushes every queued index back in its original order, so the start of the visible
            // range is on top again; items that had loaded are loaded again because the cache was
            // emptied.
            synchronized (this) {
                try {
                    this.loadStack.clear();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    return false;
                }

                for (int i = 0; i < this.queuedIndices.size(); ++i) {
                    try {
                        this.loadStack.push(this.queuedIndices.get(i));
                    } catch (OutOfMemoryError e) {
                        e.toString();
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public final Bitmap getCachedBitmap(int index) {
        if (!this.active) {
            return null;
        }
        BitmapCache cache = this.bitmapCache;
        synchronized (cache) {
            if (cache.enabled && cache.bitmaps != null) {
                // Linear scan over all slots; the first slot whose key matches wins.
                for (int i = 0; i < cache.capacity; i++) {
                    if (cache.keys[i] == index) {
                        return cache.bitmaps[i];
                    }
                }
            }
        }
        return null;
    }

    /** The display name of the item at index, read as its thumbnail's content description. */
    public final String getDescription(int index) {
        return MediaFiles.getDisplayName(this.resolver, this.items.get(index).uri);
    }

    /**
     * Returns a thumbnail for index by trying, in order: the ring buffer, a thumbnail URI already
     * recorded on the item or found by MediaFiles, and finally a decode of the source image that
     * is saved as a new thumbnail file. queueId decides whether a freshly saved thumbnail is also
     * returned.
     */
    public final Bitmap loadBitmap(int index, boolean queueId) {
        if (index < 0) {
            return null;
        } else if (index + 1 > this.items.size()) {
            return null;
        } else {
            Bitmap bitmap = this.getCachedBitmap(index);
            if (bitmap != null) {
                return bitmap;
            } else {
                Uri thumbnailUri = this.items.get(index).thumbnailUri;
                if (thumbnailUri == null) {
                    String displayName = MediaFiles.getDisplayName(this.resolver, this.items.get(index).uri);
                    // A null from getValidThumbnailUri sends the item down the path that decodes
                    // the source image.
                    thumbnailUri = MediaFiles.getValidThumbnailUri(this.items.get(index).size, displayName);
                    if (thumbnailUri == null) {
                        // Setting 3 means the next batched progress update refreshes the adapter
                        // instead of only counting.
                        this.progressState = 3;
                        bitmap = null;
                        PhotoItem item = this.items.get(index);
                        if (item != null) {
                            Uri uri = item.uri;
                            if (uri != null) {
                                String displayName2 = MediaFiles.getDisplayName(this.resolver, uri);
                                Uri thumbnailUri2 = MediaFiles.getThumbnailUri(item.size, displayName2);
                                boolean needsTransform = item.needsTransform;

                                Bitmap originalBitmap;
                                // With no target URI the thumbnail cannot be saved, so the
                                // oriented and possibly rotated image is returned even when
                                // queueId is false, and it is decoded again on the next request.
                                if (thumbnailUri2 == null) {
                                    try {
                                        BitmapLoader loader = new BitmapLoader(this.resolver, uri);
                                        int orientation = ImageOrientation.getOrientation(this.resolver, uri);
                                        originalBitmap = BitmapLoader.decodeBlocking(new ThumbnailCreator(loader, orientation));
                                        bitmap = needsTransform ? BitmapFiles.rotate180(originalBitmap) : originalBitmap;
                                    } catch (Exception e) {
                                        e.toString();
                                    } catch (OutOfMemoryError e) {
                                        e.toString();
                                        System.gc();
                                    }
                                    return bitmap;
                                }

                                try {
                                    BitmapLoader loader = new BitmapLoader(this.resolver, uri);
                                    int orientation = ImageOrientation.getOrientation(this.resolver, uri);
                                    // The source's orientation is passed so that the saved
                                    // thumbnail is upright.
                                    ThumbnailCreator creator = new ThumbnailCreator(loader, orientation);
                                    originalBitmap = BitmapLoader.decodeBlocking(creator);
                                } catch (Exception e) {
                                    e.toString();
                                    originalBitmap = null;
                                }

                                if (originalBitmap != null) {
                                    try {
                                        if (needsTransform) {
                                            originalBitmap = BitmapFiles.rotate180(originalBitmap);
                                        }

                                        // The file is written before the item records its URI, so
                                        // a write that throws leaves thumbnailUri null and the
                                        // thumbnail is rebuilt on a later request.
                                        BitmapFiles.writeBitmap(this.resolver, thumbnailUri2, originalBitmap, 90);
                                        item.thumbnailUri = thumbnailUri2;
                                    } catch (Exception e) {
                                    } catch (OutOfMemoryError e) {
                                        e.toString();
                                        // On OutOfMemoryError the bitmap is recycled and dropped,
                                        // so the method returns null.
                                        if (originalBitmap != null) {
                                            originalBitmap.recycle();
                                        }

                                        originalBitmap = null;
                                        System.gc();
                                    }

                                    // Only a queued load gets the bitmap back; with queueId false
                                    // it is dropped after saving and null is returned.
                                    if (queueId) {
                                        bitmap = originalBitmap;
                                    }
                                }
                            }
                        }

                        return bitmap;
                    }

                    // Recording the found URI lets later calls skip the MediaFiles lookups.
                    this.items.get(index).thumbnailUri = thumbnailUri;
                }

                try {
                    BitmapLoader loader = new BitmapLoader(this.resolver, thumbnailUri);
                    // Orientation 0 because files written by this method already went through
                    // ThumbnailCreator with the source orientation and any 180-degree turn.
                    ThumbnailCreator creator = new ThumbnailCreator(loader, 0);
                    bitmap = BitmapLoader.decodeBlocking(creator);
                } catch (Exception e) {
                    // A failed decode leaves bitmap null, which loadNext treats as nothing to
                    // cache.
                    e.toString();
                }

                return bitmap;
            }
        }
    }

    /**
     * Pops one index, loads it and stores it in the ring buffer. The size check is repeated inside
     * the lock because setVisibleRange may clear the stack between the two checks.
     */
    public final void loadNext() {
        if (this.active) {
            if (this.loadStack.size() != 0) {
                int index = -1;

                synchronized (this) {
                    if (this.loadStack.size() != 0) {
                        Integer idx = (Integer) this.loadStack.pop();
                        index = idx;
                    }
                }

                if (index < 0) {
                    return;
                }

                boolean queueId = true;
                Bitmap bitmap = this.loadBitmap(index, queueId);
                if (bitmap != null) {
                    BitmapCache cache = this.bitmapCache;
                    synchronized (cache) {
                        if (cache.enabled && index >= 0) {
                            Bitmap[] bitmaps = cache.bitmaps;
                            if (bitmaps != null) {
                                // Ring buffer: wrap around and overwrite the oldest entry
                                if (cache.position >= cache.capacity) {
                                    cache.position = 0;
                                }
                                int[] keys = cache.keys;
                                int position = cache.position;
                                keys[position] = index;
                                bitmaps[position] = bitmap;
                                cache.position = position + 1;
                            }
                        }
                    }
                    // A visible row other than the last sends a batched update, the last visible
                    // row forces a refresh, and prefetched rows send nothing. Example: for range
                    // 10..19, index 12 sends false, 19 sends true and 25 sends nothing.
                    if ((this.firstVisible <= index) && (index < this.lastVisible)) {
                        this.publishProgress(new Boolean[]{false});
                    } else if (index == this.lastVisible) {
                        this.publishProgress(new Boolean[]{true});
                    }
                }
            }
        }
    }

    /**
     * Only the first call does anything. It sets cancelled, and notifyAll wakes a worker that is
     * waiting for a new range. cancel(true) then interrupts the worker thread while the task is
     * running.
     */
    public final void cancelLoading() {
        if (this.active) {
            try {
                synchronized (this) {
                    if (this.cancelled) {
                        return;
                    }

                    this.cancelled = true;
                    this.notifyAll();
                }
            } catch (Exception e) {
                e.toString();
            }

            if (this.getStatus() != Status.RUNNING) {
                return;
            }

            if (!this.isCancelled()) {
                this.cancel(true);
            }
        }
    }

    /**
     * Replaces the pending queue with the new range and its neighbours, then wakes the worker; it
     * is ignored when inactive, when start is negative or when start is greater than end.
     */
    public final void setVisibleRange(int start, int end) {
        synchronized (this) {
            if (this.active) {
                if (start >= 0) {
                    if (start <= end) {
                        this.firstVisible = start;
                        this.lastVisible = end;
                        this.visibleCount = this.lastVisible - this.firstVisible + 1;

                        int max;
                        synchronized (this) {
                            this.loadStack.clear();
                            this.queuedIndices.clear();
                        }

                        // Prefetch around the visible range; pushed first so they are loaded last
                        for (max = (this.cacheCapacity - (end - start + 1)) / 2; max >= 1; --max) {
                            // Example: with 200 slots and rows 10..19, max starts at (200 - 10) /
                            // 2 = 95, and the farthest neighbours are pushed first so the nearer
                            // ones pop earlier.
                            int backward = start - max;
                            int forward = end + max;

                            // Backward indices are pushed only when above 0; in the example above
                            // that first happens once max has dropped to 9.
                            if (backward > 0) {
                                this.enqueue(backward);
                            }

                            if (forward < this.items.size() - 1) {
                                this.enqueue(forward);
                            }
                        }

                        // Pushed from end down to start, so start is on top and the visible rows
                        // load top to bottom.
                        for (max = end; max >= start; --max) {
                            this.enqueue(max);
                        }

                        try {
                            synchronized (this) {
                                this.resumeRequested = true;
                                this.notifyAll();
                                return;
                            }
                        } catch (Exception e) {
                            e.toString();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * setVisibleRange calls this while holding this object's monitor, which keeps these pushes
     * from interleaving with the worker's pop.
     */
    public final void enqueue(int index) {
        this.loadStack.push(index);
        this.queuedIndices.add(index);
    }

    /**
     * Runs on the UI thread after the worker stops; clearing active turns the public methods into
     * no-ops, and reset frees the queue and the cached bitmaps.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        this.active = false;
        this.reset();
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.active = false;
        this.reset();
    }

    /**
     * Runs on the UI thread before doInBackground: it clears the cancel and resume flags and
     * allocates the ring buffer at the capacity chosen by start.
     */
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.progressState = 1;
        this.cancelled = false;
        synchronized (this) {
            this.resumeRequested = false;
        }

        this.bitmapCache.allocate(this.cacheCapacity);
        this.outOfMemory = false;
    }

    /**
     * Works in two phases. First it visits each item in order, draining any queued loads before
     * calling loadBitmap with false so that a thumbnail file exists for every item. Then it loops,
     * draining the queue and waiting on this monitor until setVisibleRange or cancelLoading
     * notifies.
     */
    @Override
    public final Void doInBackground(Void... params) {
        int i;

        for (i = 0; i < this.items.size(); ++i) {
            if (this.cancelled) {
                return null;
            }

            while (this.loadStack.size() != 0) {
                if (this.cancelled) {
                    return null;
                }

                try {
                    this.loadNext();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    // After an OutOfMemoryError the cache is shrunk and draining resumes. If
                    // shrinking fails, the cache is emptied, the adapter is refreshed and the task
                    // ends with outOfMemory set.
                    if (!this.shrinkCache()) {
                        this.bitmapCache.clear();
                        if (this.adapter != null) {
                            this.publishProgress(new Boolean[]{true});
                        }

                        this.outOfMemory = true;
                        return null;
                    }
                }
            }

            // Each drained batch forces an adapter refresh before the next item's background work.
            this.publishProgress(new Boolean[]{true});
            if (this.cancelled) {
                return null;
            }

            try {
                // The result is discarded: with queueId false this creates missing thumbnail files
                // but no cache entries.
                this.loadBitmap(i, false);
            } catch (OutOfMemoryError e) {
                e.toString();
                System.gc();
            }
        }

        while (!this.cancelled) {
            while (this.loadStack.size() != 0) {
                if (this.cancelled) {
                    return null;
                }

                try {
                    this.loadNext();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    if (!this.shrinkCache()) {
                        this.bitmapCache.clear();
                        if (this.adapter != null) {
                            this.publishProgress(new Boolean[]{true});
                        }

                        this.outOfMemory = true;
                        return null;
                    }
                }
            }

            this.publishProgress(new Boolean[]{true});

            try {
                synchronized (this) {
                    // resumeRequested stays set until it is consumed here, so a range change made
                    // while the queue was draining is not lost. The loop also absorbs spurious
                    // wakeups. A set cancelled flag, or an interrupt from cancel(true), leads the
                    // outer loop to recheck cancelled and end.
                    while (!this.resumeRequested) {
                        if (this.cancelled) {
                            break;
                        }

                        this.wait();
                    }

                    this.resumeRequested = false;
                }
            } catch (InterruptedException e) {
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread. A true value always refreshes the adapter, while a false value
     * refreshes only when progressState has reached 3. Example: starting from 1, two false values
     * raise it to 3 and a third refreshes and resets it to 1. After cancellation nothing happens.
     */
    @Override
    public final void onProgressUpdate(Boolean... values) {
        if (!this.cancelled) {
            if (this.adapter != null) {
                if ((this.progressState < 3) && !values[0]) {
                    ++this.progressState;
                } else {
                    this.adapter.notifyDataSetChanged();
                    this.progressState = 1;
                }
            }
        }

    }

    /**
     * Queries the item's content URI for the display-name column and returns the first row's
     * value, or null when the index is past the end, no row comes back or a NullPointerException
     * is thrown; the cursor is closed in finally.
     */
    @Nullable
    public final String getDisplayName(int index) {
        if (this.items.size() < index + 1) {
            return null;
        } else {
            Cursor cursor = null;
            String displayName = null;

            try {
                String[] projection = new String[]{"_display_name"};
                cursor = this.resolver.query(this.items.get(index).uri, projection, null, null, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                }
            } catch (NullPointerException e) {
                e.toString();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return displayName;
        }
    }
}
