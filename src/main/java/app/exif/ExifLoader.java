package app.exif;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.FileDescriptor;
import java.io.IOException;

import app.settings.SettingsIntents;

/**
 * Loads EXIF.
 */
public final class ExifLoader {
    /**
     * Opens as EXIF interface..
     * @param resolver コンテンツリゾルバ
     * @param uri URI
     * @return EXIFインターフェイス
     */
    @Nullable
    public static ExifInterface openExif(ContentResolver resolver, Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            // Before Android Q a file URI is opened by path; from Q on, and for every other
            // scheme, the resolver supplies a read-only descriptor.
            if ("file".equals(uri.getScheme()) &&
                    !SettingsIntents.isAndroidQOrLater()) {
                return new ExifInterface(uri.getPath());
            }

            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }

            FileDescriptor desc = pfd.getFileDescriptor();
            return new ExifInterface(desc);
        } catch (IOException ignored) {
            // Nop.
        } finally {
            // The descriptor is closed on every path, including success. Only IOException yields
            // null; other exceptions reach the caller.
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException ignored) {
                // Nop.
            }
        }
        return null;
    }
}
