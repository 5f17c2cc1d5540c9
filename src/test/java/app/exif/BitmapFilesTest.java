package app.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapFilesTest {

    @Test
    public void writeBitmapRefusesWhenExternalStorageIsNotMounted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unmounted.jpg");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            BitmapFiles.writeBitmap(resolver, Uri.fromFile(out),
                    Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 100);
            fail("expected an exception");
        } catch (Exception e) {
            assertEquals("External-storage cant used.", e.getMessage());
        }
        assertFalse(out.exists());
    }
}
