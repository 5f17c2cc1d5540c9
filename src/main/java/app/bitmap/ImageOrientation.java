/*
 * Maps a Uri to the integer code 3 or 0. It resolves a filesystem path, taken directly for file
 * Uris or from the DATA column of the first query row for content Uris. It returns 0 when that
 * path lies under AppStorage.appFolder, or when the MIME type is known and is not image/ with a
 * subtype. It returns 3 otherwise, including for null, empty or schemeless Uris and unresolved
 * paths.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import app.media.AppStorage;
import app.media.MediaFiles;

public final class ImageOrientation {

    public static int getOrientation(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        if (contentResolver == null || uri == null || uri == Uri.EMPTY) {
            return 3;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            return 3;
        }

        if (scheme.equals("file")) {
            path = uri.getPath();
            path = path.replace("file://", "");
        }
        else if (scheme.equals("content")) {
            String columnName = MediaStore.Images.ImageColumns.DATA;
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            int pathId;
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                pathId = cursor.getColumnIndex(columnName);
                if (pathId >= 0) {
                    path = cursor.getString(pathId);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // An empty DATA value counts as no path.
            if ("".equals(path)) {
                path = null;
            }
        }
        if (path == null) {
            return 3;
        }
        else if (path.contains(AppStorage.appFolder)) {
            return 0;
        }
        String mimeType = MediaFiles.getMimeType(contentResolver, uri);
        if (mimeType != null && !mimeType.matches("image/..*")) {
            return 0;
        }
        return 3;
    }
}
