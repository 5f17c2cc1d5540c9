package app.bitmap;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapOptions {

    /**
     * Creates BitmapFactory.Options for decoding with optional downsampling.
     */
    @NonNull
    public static BitmapFactory.Options createDecodeOptions(int imgWidth, int imgHeight, int reqWidth, int reqHeight, boolean scaleDown) {
        // Every call sets sRGB and a mutable result; only inSampleSize depends on scaleDown.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        if (scaleDown) {
            // Byte counts at 4 bytes per pixel are computed in long so large sizes can't overflow
            // int, e.g. 4000 x 3000 gives 48,000,000.
            long imgSize = imgWidth * 4L * imgHeight;
            long maxSize = reqWidth * 4L * reqHeight;
            int sampleSize = 1;
            // Doubles the sample size while the requested area, reduced by it, still exceeds the image area
            while (imgSize < maxSize / (sampleSize * sampleSize)) {
                sampleSize *= 2;
            }
            options.inSampleSize = Math.max(sampleSize, 1);
        }
        // flattenAlpha only edits mutable bitmaps, so this lets decoded bitmaps be flattened in
        // place.
        options.inMutable = true;
        return options;
    }

    /**
     * Returns bitmap decode options for a source, or null if bounds cannot be decoded.
     */
    public static @Nullable BitmapFactory.Options getBoundsOptions(BitmapSource bitmapSource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Null when the stream can't be opened or either bound is below 1.
        return canDecodeBounds(bitmapSource, options) ? options : null;
    }

    /**
     * Sets inJustDecodeBounds and checks if the source has valid dimensions.
     */
    public static boolean canDecodeBounds(BitmapSource bitmapSource, BitmapFactory.Options options) {
        boolean validBounds = false;
        InputStream stream = null;
        try {
            stream = bitmapSource.openInputStream();
            // Only outWidth and outHeight are filled and no pixels are allocated. The flag stays
            // set on the caller's options, so clear it before reusing them for a real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // A failed decode leaves the bounds at -1, which this treats as invalid.
            if (options.outWidth >= 1 && options.outHeight >= 1) {
                validBounds = true;
            }
        } catch (IOException e) {
            e.toString();
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (IOException e) { e.toString(); }
            }
        }
        return validBounds;
    }
}
