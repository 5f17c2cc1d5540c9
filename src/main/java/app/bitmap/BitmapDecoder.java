/*
 * Decodes images from content Uris into opaque ARGB bitmaps, compositing translucent pixels over
 * white and optionally cropping, rotating and mirroring them. loadResized decodes the whole image
 * with a sample size from BitmapOptions and saves it through MediaFiles to a temporary Uri from
 * TempUriProvider. It then cuts the wanted region from that copy via decodeRegion and
 * decodeWithTransform, and deletes the temporary files. loadFromUri copies the source to a
 * temporary Uri and decodes it whole through decodeNonEmpty. Most failures come back as a null
 * bitmap rather than an exception.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.media.MediaFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {

    /**
     * Shrinks a coordinate by integer division, truncating toward zero: 1001 with sample 4 gives
     * 250, and -101 with sample 2 gives -50. Sample sizes of 0 or 1 leave it unchanged.
     */
    public static int scaleDimension(int coord, int sampleSize) {
        return sampleSize > 1 ? (coord / sampleSize) : (coord);
    }

    /**
     * Blends each non-opaque pixel over white in place, one row at a time, and sets its alpha to
     * 255. Returns false and changes nothing when the bitmap is immutable or has no alpha; callers
     * treat false on a bitmap with alpha as failure.
     */
    @VisibleForTesting
    public static boolean flattenAlpha(@NonNull Bitmap bitmap) {
        bitmap.toString();
        if (!bitmap.isMutable() || !bitmap.hasAlpha()) {
            return false;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                final int c = pixels[x];
                final int a = (c >>> 24) & 0xff;
                if (a != 255) {
                    final float avg = a / 255f;
                    // Each channel becomes add + alpha·channel: alpha 51 with red 100 gives
                    // roughly 204 + 20 = 224, and alpha 0 gives pure white.
                    final float add = (1f - avg) * 255;
                    final int flat = 0xff000000
                            | ((int) (add + avg * ((c >> 16) & 0xff)) << 16)
                            | ((int) (add + avg * ((c >> 8) & 0xff)) << 8)
                            | 0xff & ((int) (add + avg * (0xff & c)));
                    pixels[x] = flat;
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, y, width, 1);
        }
        bitmap.toString();
        return true;
    }

    /**
     * Returns null for a failed or empty decode, or when a bitmap with alpha cannot be flattened,
     * for instance because the options did not ask for a mutable bitmap.
     */
    @Nullable
    public static Bitmap decodeNonEmpty(InputStream stream, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        if (bitmap == null || options.outWidth < 1 || options.outHeight < 1) {
            return null;
        }
        if (!bitmap.hasAlpha() || flattenAlpha(bitmap)) {
            return bitmap;
        }
        return null;
    }

    /**
     * Crops regionRect over white with no rotation or mirroring. IOException, OutOfMemoryError and
     * other exceptions are swallowed and yield null, and the stream is closed in every case.
     */
    @Nullable
    public static Bitmap decodeRegion(ContentResolver contentResolver, Uri uri, BitmapFactory.Options options, Rect regionRect) {
        Bitmap bitmap = null;
        InputStream imageStream = null;
        try {
            imageStream = contentResolver.openInputStream(uri);
            bitmap = decodeWithTransform(imageStream, options, regionRect, 0, false);
        } catch (IOException | OutOfMemoryError e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        } finally {
            if (imageStream != null) {
                try { imageStream.close(); } catch (IOException e) { e.toString(); }
            }
        }
        return bitmap;
    }

    /**
     * Paints a white canvas the size of regionRect reduced by inSampleSize, decodes the full
     * stream with the same options and draws it offset so the region's corner lands at the origin.
     * Parts of the region outside the image stay white.
     */
    @Nullable
    public static Bitmap decodeWithTransform(InputStream stream, BitmapFactory.Options options, Rect regionRect, int rotationDegrees, boolean flipHorizontal) {
        // Create white background bitmap and decode onto it
        int bw = scaleDimension(regionRect.right - regionRect.left, options.inSampleSize);
        int bh = scaleDimension(regionRect.bottom - regionRect.top, options.inSampleSize);
        Bitmap rawBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rawBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, bw, bh, paint);
        Bitmap bmd = BitmapFactory.decodeStream(stream, null, options);
        // Reuses bw and bh as the draw offset: a region at left 100, top 40 with sample 2 places
        // the image at (-50, -20).
        bw = scaleDimension(0 - regionRect.left, options.inSampleSize);
        bh = scaleDimension(0 - regionRect.top, options.inSampleSize);
        canvas.drawBitmap(bmd, bw, bh, paint);
        bmd.recycle();

        // Apply transform if needed
        if (rawBitmap == null || options.outWidth < 1 || options.outHeight < 1) {
            return null;
        }
        if (rotationDegrees == 0 && !flipHorizontal) {
            return rawBitmap;
        }
        Matrix matrix = new Matrix();
        if (rotationDegrees != 0) {
            matrix.postRotate(rotationDegrees);
        }
        if (flipHorizontal) {
            // preScale acts before the postRotate rotation, so the image is mirrored in its own
            // axes and then turned.
            matrix.preScale(-1, 1);
        }
        Bitmap flippedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0,
                scaleDimension(regionRect.right - regionRect.left, options.inSampleSize),
                scaleDimension(regionRect.bottom - regionRect.top, options.inSampleSize),
                matrix, true);
        rawBitmap.recycle();
        return flippedBitmap;
    }

    /**
     * Decodes with a sample size chosen from fixed source dimensions and the requested size, then
     * flattens alpha and saves the result to a temporary Uri. It then decodes translatedRect from
     * that copy with the caller's options. With scaleDown, the rectangle is first divided by that
     * sample size.
     */
    @Nullable
    public static Bitmap loadResized(ContentResolver contentResolver, Uri urIn, TempUriProvider tempUriGenerator, BitmapFactory.Options options, int reqWidth, int reqHeight, Rect translatedRect, boolean scaleDown) {
        InputStream imageStream = null;
        if (contentResolver == null || urIn == null) {
            return null;
        }
        Bitmap bitmap;
        BitmapFactory.Options originalOptions = BitmapOptions.createDecodeOptions(3508, 4961, reqWidth, reqHeight, scaleDown);
        try {
            imageStream = contentResolver.openInputStream(urIn);
            bitmap = BitmapFactory.decodeStream(imageStream, null, originalOptions);
            if (bitmap == null || originalOptions.outWidth < 1 || originalOptions.outHeight < 1) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (imageStream != null) {
                try { imageStream.close(); } catch (IOException e) {}
            }
        }

        // the decoded bitmap is saved to a temporary uri and the region is decoded from there
        Uri uriTemp = tempUriGenerator.createTempUri();
        Uri uriSource = uriTemp;

        // Fallback path: copy the untouched source to a second temporary Uri, decode it again with
        // fresh options and flatten once more. Any failure along the way returns null.
        if (bitmap.hasAlpha() && !flattenAlpha(bitmap)) {
            // alpha could not be flattened: copy to a second temporary uri and decode again
            uriSource = tempUriGenerator.createTempUri();
            try {
                if (!MediaFiles.copyUri(contentResolver, urIn, uriSource)) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            originalOptions = BitmapOptions.createDecodeOptions(3508, 4961, reqWidth, reqHeight, scaleDown);
            try {
                imageStream = contentResolver.openInputStream(uriSource);
                bitmap = BitmapFactory.decodeStream(imageStream, null, originalOptions);
                if (bitmap == null || originalOptions.outWidth < 1 || originalOptions.outHeight < 1) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (!flattenAlpha(bitmap)) {
                return null;
            }
        }

        // The region below is cut from this saved, flattened copy rather than from urIn.
        if (!MediaFiles.saveBitmap(contentResolver, bitmap, uriSource)) {
            return null;
        }
        if (scaleDown) {
            // Example: translatedRect (100, 50, 900, 650) with inSampleSize 2 becomes (50, 25,
            // 450, 325).
            Rect downSampledRect = new Rect(
                Math.round(translatedRect.left / (float) originalOptions.inSampleSize),
                Math.round(translatedRect.top / (float) originalOptions.inSampleSize),
                Math.round(translatedRect.right / (float) originalOptions.inSampleSize),
                Math.round(translatedRect.bottom / (float) originalOptions.inSampleSize)
            );
            bitmap = BitmapDecoder.decodeRegion(contentResolver, uriSource, options, downSampledRect);
        } else {
            bitmap = BitmapDecoder.decodeRegion(contentResolver, uriSource, options, translatedRect);
        }
        try {
            File file = new File(uriSource.getPath());
            file.delete();
            // The reference check is true only on the fallback path, where both temporary files
            // exist. Deletion errors are ignored.
            if (uriSource != uriTemp) {
                new File(uriTemp.getPath()).delete();
            }
        } catch (Exception e) {
            e.toString();
        }
        return bitmap;
    }

    /**
     * Decodes a temporary copy of urIn and deletes the copy afterwards; the result is null on any
     * decode failure. If the copy fails, null is returned at once.
     */
    @Nullable
    public static Bitmap loadFromUri(ContentResolver contentResolver, Uri urIn, TempUriProvider tempUriGenerator, BitmapFactory.Options options) {
        Bitmap imgBitmap = null;
        InputStream stream = null;
        // copy the image uri to a temporary uri
        Uri tempUri = tempUriGenerator.createTempUri();
        if (MediaFiles.copyUri(contentResolver, urIn, tempUri)) {
            try {
                stream = contentResolver.openInputStream(tempUri);
                imgBitmap = BitmapDecoder.decodeNonEmpty(stream, options);
            } catch (IOException | OutOfMemoryError e) {
                e.toString();
            } catch (Exception e) {
                e.toString();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.toString();
                    }
                }
            }
            try {
                File file = new File(tempUri.getPath());
                file.delete();
            } catch (Exception e) {
                e.toString();
            }
            return imgBitmap;
        }
        else {
            return null;
        }
    }

}
