/*
 * Image origin that opens decode streams and exposes its Uri and ContentResolver.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface BitmapSource {
    InputStream openInputStream() throws FileNotFoundException;
    Uri getUri();
    ContentResolver getContentResolver();
}
