/*
 * Static helpers for images reached through a ContentResolver. writeBitmap compresses a bitmap
 * into a content URI as PNG or JPEG, chosen from the URI's display-name extension, and reports
 * every failure as a thrown Exception. rotate180 returns a turned copy of a bitmap. readBounds
 * reads only an image's size and type without decoding pixels, and returns null on failure.
 */
package app.exif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.MediaFiles;

/**
 * A helper of bitmap files with ContentResolver.
 */
public final class BitmapFiles {
    static {
        Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Writes a bitmap.
     * @param resolver resolver
     * @param uri URI
     * @param bitmap bitmap
     * @param quality Image quality
     * @throws Exception error
     */
    public static void writeBitmap(ContentResolver resolver,
                                   Uri uri,
                                   Bitmap bitmap,
                                   int quality)
            throws Exception {
        // A null resolver or bitmap is rejected before the storage check runs or any stream is
        // opened.
        if (resolver == null || bitmap == null) {
            throw new Exception("Illegal parm.");
        }

        // 外部ストレージに対してマウント状態か確認を行います。
        final String storageState = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED stops the write with an exception, including
        // read-only mounting.
        if (storageState == null || !storageState.equals(Environment.MEDIA_MOUNTED)) {
            throw new Exception("External-storage cant used.");
        }

        // 画像保存結果
        boolean result = false;
        OutputStream outputStream = null;

        // Failures inside the try are kept as a message and rethrown only after the stream is
        // closed, so the output stream is released on every path.
        String error = null;
        try {
            outputStream = resolver.openOutputStream(uri);

            // Chooses the format by the file extension.
            String ext = MediaFiles.getFileExtension(MediaFiles.getDisplayName(resolver,
                    uri));
            // PNG is chosen when the extension text occurs within ".png"; a null extension or any
            // other text yields JPEG. Bitmap.compress ignores the quality argument for PNG.
            final Bitmap.CompressFormat fmt =
                    (ext != null && ".png".contains(ext)) ? Bitmap.CompressFormat.PNG :
                            Bitmap.CompressFormat.JPEG;
            // A recycled bitmap is not compressed and counts as a failed write.
            result = !bitmap.isRecycled() && bitmap.compress(fmt, quality, outputStream);
        } catch (Exception e) {
            error = e.toString();
        } catch (OutOfMemoryError e) {
            System.gc();
            error = e.toString();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    // A close failure replaces any earlier message, so the thrown text reflects
                    // the last error seen.
                    error = e.toString();
                }
            }
        }

        // A captured error is checked before the compress result, so its message takes precedence
        // over "failed compress.".
        if (error != null) {
            throw new Exception(error);
        }
        if (!result) {
            throw new Exception("failed compress.");
        }
    }

    /**
     * Rotate 180 degrees.
     * @param src the source
     * @return rotated bitmap
     */
    public static Bitmap rotate180(@NonNull Bitmap src) {
        Matrix m = new Matrix();
        m.postRotate(180);
        // A 180-degree turn keeps the dimensions, e.g. 640x480 stays 640x480; filtering is on for
        // the resampled pixels.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), m, true);
    }

    /**
     * Reads image header.
     * @param resolver コンテンツリゾルバ
     * @param uri URI
     * @return 画像サイズ
     */
    public static BitmapFactory.Options readBounds(@Nullable ContentResolver resolver,
                                                   @Nullable Uri uri) {
        if (resolver == null || uri == null) {
            return null;
        }
        if (uri == Uri.EMPTY) {
            return null;
        }

        // Read just boundaries of given image.
        BitmapFactory.Options opt = null;
        BitmapFactory.Options fmt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth, outHeight and outMimeType but
        // allocates no pixel memory.
        fmt.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, fmt);
            // opt is assigned only when opening and decoding throw nothing; any exception leaves
            // it null.
            opt = fmt;
        } catch (Exception ignored) {
            // Nop.
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // Nop.
            }
        }
        return opt;
    }
}
