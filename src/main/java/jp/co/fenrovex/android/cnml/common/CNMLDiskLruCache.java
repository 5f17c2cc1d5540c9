package jp.co.fenrovex.android.cnml.common;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * This class provides disk LRU cache.
 */
public class CNMLDiskLruCache {

    //---------------------------------------------
    // constants definition
    //---------------------------------------------
    /**
     * cache file name prefix
     */
    @NonNull
    private static final String CACHE_FILENAME_PREFIX = "cache_";

    /**
     * compression quality(JPEG)
     */
    private static final int COMPRESS_JPEG_QUALITY = 100;

    /**
     * buffer byte size
     */
    private static final int IO_BUFFER_SIZE = 1024;

    //---------------------------------------------
    // member definition
    //---------------------------------------------
    /**
     * cache path name.
     */
    @Nullable
    private final String mCachePathName;

    /**
     * max cache size.
     */
    private final int mMaxCacheSize;

    /**
     * current cache size.
     */
    private int mCacheSize;

    /**
     * cache map.
     */
    @NonNull
    private final HashMap<String, String> mCacheMap;

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /**
     * constructor.
     * Cache path name is created with "[cache path] + separator + "cache_".
     * cache file name is stored to a map that is created by the LRU algorithm.
     * If mMaxCacheSize is negative, LRU algorithm is not used.
     *
     * @param cachePath     = cache path name
     * @param maxCacheSize  = max cache size
     */
    public CNMLDiskLruCache(@Nullable final String cachePath, final int maxCacheSize) throws IOException {
        // A negative size gives a plain HashMap with no access order, and putMap then never
        // evicts, so the cache grows without limit.
        if (maxCacheSize < 0) {
            this.mCacheMap = new HashMap<>();
        } else {
            // The true flag keeps access order, so every get or put moves the key to the end and
            // the first entry is the least recently used. The initial capacity reuses the size
            // limit.
            this.mCacheMap = new LinkedHashMap<>(maxCacheSize, .75F, true);
        }

        // The size counts entries, not bytes, and is always reset to the map size. For example, a
        // limit of 2 keeps at most two files registered.
        this.mMaxCacheSize = maxCacheSize;
        this.mCacheSize = 0;

        // With no path, createFilePath always returns null, so nothing is ever written to or found
        // on disk.
        if (cachePath != null) {
            final StringBuilder builder = new StringBuilder(cachePath);

            builder.append(File.separator);
            builder.append(CACHE_FILENAME_PREFIX);

            // For example, "/data/c" gives "/data/c/cache_", and a key is appended directly to
            // give "/data/c/cache_k1".
            this.mCachePathName = builder.toString();
        } else {
            this.mCachePathName = null;
        }

        CNMLACmnLog.outObjectConstructor(3, this,
                "mMaxCacheSize=" + maxCacheSize
                + ", mCachePathName=" + this.mCachePathName);
    }

    /**
     * Flush cache.
     * While map size exceeds max cache size,
     * delete cache files in order from mCacheMap.entrySet().iterator().
     *
     * @param maxCacheSize = max cache size
     */
    private void flushCache(final int maxCacheSize) {

        // The lock is taken once per eviction, so other synchronized calls can run between two
        // deletions.
        while (true) {
            synchronized (this) {
                if (this.mCacheSize <= maxCacheSize
                        || this.mCacheMap.isEmpty()) {
                    break;
                }

                // Under access order the first entry is the least recently used one. evictAll is
                // the only caller that passes a negative limit, and it empties the map, so the
                // unordered HashMap case does not matter there.
                final Map.Entry<String, String> entry =
                        this.mCacheMap.entrySet().iterator().next();

                // The entry leaves the map before its file is deleted, and the result of the
                // delete is ignored.
                this.mCacheMap.remove(entry.getKey());
                this.mCacheSize = this.mCacheMap.size();

                if (entry.getValue() != null) {
                    new File(entry.getValue()).delete();
                }
            }
        }
    }

    /**
     * put value to cache map.
     * This method is not synchronized.
     *
     * @param key   = cache key
     * @param value = cache file path name
     */
    private void putMap(@NonNull final String key, @NonNull final String value) {

        // Every caller shown holds the lock on this. flushCache takes the same lock again, which
        // Java monitors allow.
        this.mCacheMap.put(key, value);
        this.mCacheSize = this.mCacheMap.size();

        // With a limit of 2, a third distinct key evicts the least recently used entry and deletes
        // its file.
        if (this.mMaxCacheSize >= 0) {
            // delete cache
            flushCache(this.mMaxCacheSize);
        }
    }

    /**
     * Write bitmap to file as JPEG.
     *
     * @param bitmap   = bitmap
     * @param filePath = cache file path name
     * @return process result.(true = succeeded, false = failed)
     */
    private static boolean writeBitmapToFile(
                                            @NonNull final Bitmap bitmap,
                                            @NonNull final String filePath)
            throws IOException {

        OutputStream outputStream = null;
        boolean result;

        try {
            // An existing file at this path is overwritten.
            outputStream = new BufferedOutputStream(new FileOutputStream(filePath), IO_BUFFER_SIZE);
            // When compress fails it returns false, and the caller then does not register the key.
            result =
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                            COMPRESS_JPEG_QUALITY,
                            outputStream);
            outputStream.flush();

        } catch (final Throwable e) {
            // The stream is closed on failure, and any error from close is dropped so the original
            // throwable reaches the caller.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException closeException) {
                    // the original error is rethrown
                }
                new File(filePath).delete();
            }
            throw e;
        }

        // The stream is non-null here, because a failed constructor was rethrown above. A failing
        // close marks the write as failed.
        try {
            outputStream.close();
        } catch (final IOException e) {
            result = false;
        }
        if (!result) {
            new File(filePath).delete();
        }
        return result;
    }

    /**
     * get cache exists.
     *
     * @param key = cache key
     * @return process result.(true = cache exists, false = no cache)
     */
    public boolean containsKey(@Nullable final String key)  {

        if (key == null) {
            return false;
        }

        boolean result;

        synchronized (this) {
            if (this.mCacheMap.containsKey(key)) {
                result = true;
            } else {
                // A file already on disk under this key is adopted into the map, even though this
                // instance never wrote it. This can evict other entries.
                result = false;

                final String filePath = createFilePath(key);
                if (filePath != null) {
                    final File file = new File(filePath);
                    if (file.exists()) {
                        putMap(key, filePath);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Execute createFilePath.
     *
     * @param key = cache key
     * @return cache file path name
     */
    @Nullable
    public String createFilePath(@Nullable final String key) {

        if (key == null || this.mCachePathName == null) {
            return null;
        } else {
            final StringBuilder builder = new StringBuilder();
            builder.append(this.mCachePathName);
            builder.append(key);
            return builder.toString();
        }
    }

    /**
     * Execute evictAll.
     */
    public void evictAll() {

        // No count can be at or below -1, so the loop removes every entry and deletes every file.
        flushCache(-1);
    }

    /**
     * Execute get.
     *
     * @param key = cache key
     * @return bitmap
     */
    @Nullable
    public final Bitmap get(@Nullable final String key) {

        if (key == null) {
            return null;
        }

        Bitmap bitmap = null;

        synchronized (this) {
            // Reading an access-ordered map also marks the key as recently used.
            final String filePath = this.mCacheMap.get(key);

            if (filePath != null) {
                try {
                    // On OutOfMemoryError the error is logged and null is returned. The entry
                    // stays registered.
                    bitmap = CNMLUtil.decodeImage(filePath, null, false, null);
                } catch (OutOfMemoryError e) {
                    CNMLACmnLog.out(e);
                    CNMLACmnLog.outObjectMethod(
                            9,
                            this,
                            "get");
                }
            } else {
                final String createPath = createFilePath(key);
                if (createPath != null) {
                    final File file = new File(createPath);

                    if (file.exists()) {
                        // The file is registered before it is decoded, so it stays cached even if
                        // decoding fails.
                        putMap(key, createPath);
                        try {
                            bitmap = CNMLUtil.decodeImage(createPath, null, false, null);
                        } catch (OutOfMemoryError e) {
                            CNMLACmnLog.out(e);
                            CNMLACmnLog.outObjectMethod(
                                    9,
                                    this,
                                    "get");
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Execute put.
     *
     * @param key    = cache key
     * @param bitmap = bitmap
     */
    @SuppressWarnings("unused")
    public void put(@Nullable final String key, @Nullable final Bitmap bitmap) {

        if (key == null || bitmap == null) {
            return;
        }

        synchronized (this) {
            // An existing key is never rewritten, so a second put with a new bitmap for the same
            // key has no effect.
            if (this.mCacheMap.get(key) == null) {
                final String filePath = createFilePath(key);

                if (filePath != null) {
                    try {
                        // Only a successful write registers the key. IOException and other
                        // exceptions are logged and swallowed.
                        if (writeBitmapToFile(bitmap, filePath)) {
                            putMap(key, filePath);
                        }
                    } catch (final Exception e) {
                        CNMLACmnLog.out(e);
                    }
                }
            }
        }
    }
}
