package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
}
