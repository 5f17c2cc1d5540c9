package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.media.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    @Test
    public void nextWithNothingSelectedAndNoPrinterOffersAPrinterSearch() {
        // As SelectClickListener builds it: a copy of its own intent, class set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class);
        ImageSelectActivity activity = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.nextButton.isEnabled());
        activity.nextButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** Recreated while a preview was open: its print result comes back before a scan built the grid. */
    @Test
    public void aPrintResultBeforeTheFirstScanClearsTheSelection() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class);
        ImageSelectActivity activity = Robolectric.buildActivity(ImageSelectActivity.class, intent).create().get();

        activity.onActivityResult(3, Activity.RESULT_OK, null);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("printing.result", true));
        assertTrue(activity.printCompleted);
    }

    /** A gallery photo, its date_modified in seconds as the media store gives it. */
    public static class OnePhotoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"date_modified"});
            cursor.addRow(new Object[]{1700000000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The preview looks a gallery photo's thumbnail up under the time (in ms) that the image list made it with. */
    @Test
    public void thePreviewFindsTheThumbnailTheImageListMadeOfAGalleryPhoto() throws Exception {
        Robolectric.buildContentProvider(OnePhotoProvider.class).create("photos");
        File thumbnail = new File(MediaFiles.getThumbnailUri(1700000000L * 1000L, "photo.jpg").getPath());
        thumbnail.getParentFile().mkdirs();
        assertTrue(thumbnail.createNewFile());

        long modified = MediaFiles.getLastModified(
                RuntimeEnvironment.getApplication().getContentResolver(), Uri.parse("content://photos/1"));
        assertEquals(Uri.fromFile(thumbnail), MediaFiles.getValidThumbnailUri(modified, "photo.jpg"));
    }
}
