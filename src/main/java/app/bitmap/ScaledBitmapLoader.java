/*
 * Decodes a BitmapSource to a requested box in two passes. A bounds-only read gives the image
 * size, a sampled decode keeps memory down, and a filtered rescale reaches the exact size.
 * scaleMode 0 fits the whole image inside the box; any other value covers the box and may exceed
 * it on one side. Failed decodes, IOException and OutOfMemoryError give null.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.io.IOException;
import java.io.InputStream;

public final class ScaledBitmapLoader {

    @Nullable
    public static Bitmap loadScaled(int scaleMode, @Size(min=1) int rawReqWidth, @Size(min=1) int rawReqHeight, BitmapSource bitmapSource)
    {
        InputStream stream = null;
        Bitmap bitmap = null;
        BitmapFactory.Options boundsOptions = BitmapOptions.getBoundsOptions(bitmapSource);
        if (boundsOptions == null) {
            return null;
        }
        int imgWidth = boundsOptions.outWidth;
        int imgHeight = boundsOptions.outHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        if (rawReqWidth != 0 && rawReqHeight != 0) {
            // Integer ratios pick the sample: a 4000x3000 image into a 1000x1000 box gives max(4,
            // 3) = 4 in mode 0 and min(4, 3) = 3 otherwise. BitmapFactory rounds 3 down to 2.
            if (scaleMode == 0) {
                // Inside
                sampleSize = Math.max(imgWidth / rawReqWidth, imgHeight / rawReqHeight);
            } else {
                // Outside
                sampleSize = Math.min(imgWidth / rawReqWidth, imgHeight / rawReqHeight);
            }
        }

        // An image smaller than the request gives a ratio of 0 here, which is raised to 1 so the
        // rescale does all the enlarging.
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        sampleSize = Math.max(sampleSize, 1);
        options.inSampleSize = sampleSize;
        options.inDither = true;
        try {
            stream = bitmapSource.openInputStream();
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null || options.outWidth < 1 || options.outHeight < 1) {
                bitmap = null;
            }
            if (bitmap == null) {
                return null;
            }
            // The exact scale comes from the sampled size: the 2000x1500 decode in mode 1 takes
            // max(0.5, 0.667) and becomes about 1333x1000, truncated by the int casts.
            float scaleWidth = ((float) rawReqWidth) / bitmap.getWidth();
            float scaleHeight = ((float) rawReqHeight) / bitmap.getHeight();
            float scale;
            if (scaleMode == 0) {
                scale = Math.min(scaleWidth, scaleHeight);
            } else {
                scale = Math.max(scaleWidth, scaleHeight);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        } catch (OutOfMemoryError | IOException e) {
            Log.getStackTraceString(e);
            bitmap = null;
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (IOException e) { e.toString(); }
            }
        }
        return bitmap;
    }
}
