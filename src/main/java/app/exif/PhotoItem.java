/*
 * Holds one photo's source URI, size and 180-degree-turn flag, plus a thumbnail URI that
 * ThumbnailLoadTask fills in once a thumbnail is found or written.
 */
package app.exif;

import android.net.Uri;

public final class PhotoItem {
    public final Uri uri;
    public Uri thumbnailUri;
    public final boolean needsTransform;
    public final long size;

    public PhotoItem(Uri sourceUri, long sourceSize, boolean transformFlag) {
        this.uri = sourceUri;
        this.size = sourceSize;
        this.needsTransform = transformFlag;
    }
}
