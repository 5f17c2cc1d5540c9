/*
 * Tells whether the image at a URI has more than 380,000,000 pixels, using the width and height
 * from its bounds options.
 */
package app.printer.notify;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.exif.BitmapFiles;

import java.util.Arrays;

public final class ImageSizeChecker {
    public static boolean isImageTooLarge(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        BitmapFactory.Options options = BitmapFiles.readBounds(contentResolver, uri);
        int[] size = options == null ? new int[]{0, 0} : new int[]{options.outWidth, options.outHeight};
        Arrays.toString(size);
        // The long cast keeps width times height from overflowing int; null options count as 0 by
        // 0, which gives false.
        return (long) size[0] * size[1] > 380000000;
    }
}
