package app.exif;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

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
            // scheme, the resolver supplies a read-write descriptor, or a read-only one when
            // writing is not allowed.
            if ("file".equals(uri.getScheme()) &&
                    !SettingsIntents.isAndroidQOrLater()) {
                return new ExifInterface(uri.getPath());
            }

            try {
                pfd = resolver.openFileDescriptor(uri, "rw");
            } catch (IOException | SecurityException e) {
                pfd = resolver.openFileDescriptor(uri, "r");
            }
            if (pfd == null) {
                return null;
            }

            FileDescriptor desc = Os.dup(pfd.getFileDescriptor());
            return new ExifInterface(desc);
        } catch (IOException | ErrnoException ignored) {
            // Nop.
        } finally {
            // The opened descriptor is closed on every path, including success; the EXIF interface
            // keeps its own duplicate. Only IOException and ErrnoException yield null; other
            // exceptions reach the caller.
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
