package dummyimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The blank page shown for a preview page that is not rendered yet ("dummyPath").
 */
public final class DummyImage {
    private DummyImage() {
    }

    /** A white page in A4 proportions. */
    public static Bitmap create() {
        Bitmap bitmap = Bitmap.createBitmap(210, 297, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
