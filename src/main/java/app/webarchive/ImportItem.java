/*
 * Mutable record for one importable entry: its uri, path, id, names, MIME type and selection flag.
 */
package app.webarchive;

import android.net.Uri;

public final class ImportItem {
    public String displayName;
    public boolean selected;
    public String title;
    public String mimeType;
    public Uri uri;
    public String path;
    public String id;
}
