package orientation;

import android.graphics.BitmapFactory;

import app.preview.PreviewSource;

/**
 * The orientation of a render job's pages, read from its first rendered page file.
 */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    /** 1 when the first rendered page is wider than tall, 0 otherwise or when none is rendered. */
    public static int getOrientation(PreviewSource source) {
        if (source == null) {
            return 0;
        }
        for (String path : source.getPagePaths()) {
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                return options.outWidth > options.outHeight ? 1 : 0;
            }
        }
        return 0;
    }
}
