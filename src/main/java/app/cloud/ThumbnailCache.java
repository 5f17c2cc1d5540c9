/*
 * Looks up thumbnails in two levels: a shared in-memory BitmapCache first, then files in the
 * thumbnail folder named from the last two URL segments. initCache must run before loadBitmap,
 * because it creates the cache and sets cacheDir. A bitmap decoded from disk is put into memory so
 * later lookups skip the file.
 */
package app.cloud;

import app.media.AppStorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.media.PrinterNameUtil;

public final class ThumbnailCache {
    public static BitmapCache cache;
    public static String cacheDir;

    /**
     * Only calls makeDirs on the CloudServices path, and any exception is swallowed.
     */
    public static void clearCache() {
        try {
            PrinterNameUtil.makeDirs(AppStorage.baseDir + "/CloudServices");
        } catch (Exception ignored) {
        }
    }

    // Builds the file name from the last two path segments
    public static String toCacheFileName(String url) {
        // For example, "x/thumbs/123.jpg" becomes "thumbs_123.jpg", and a key without slashes is
        // used as-is.
        if (!url.contains("/")) {
            return url;
        }
        String[] parts = url.split("/");
        int length = parts.length;
        // split drops trailing empty strings, so "abc/" yields one part and returns "abc".
        if (length == 1) {
            return parts[0];
        }
        return parts[length - 2] + "_" + parts[length - 1];
    }

    public static Bitmap loadBitmap(String key) {
        if (key == null) {
            return null;
        }
        // Throws NullPointerException if initCache has not run.
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            File file = new File(cacheDir + toCacheFileName(key));
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // decodeStream returns null for undecodable data, so a corrupt file yields
                    // null and is not cached.
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                } catch (FileNotFoundException notFound) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (Throwable error) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw error;
                }
            }
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public static void initCache() {
        if (cache == null) {
            // maxMemory / 1024 gives kilobytes to match BitmapCache.sizeOf, and /16 takes a
            // sixteenth of the heap. For example, a 256 MB heap gives 16384 KB.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
            cache = new BitmapCache(maxMemory);
        }
        // Runs on every call, even when the cache already exists.
        cacheDir = CloudParser.THUMBNAIL_DIR + "/";
    }
}
