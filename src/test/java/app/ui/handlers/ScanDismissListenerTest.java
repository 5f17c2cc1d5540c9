package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJScanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanDismissListenerTest {

    @Test
    public void dismissAfterTheSaveHandsBackOkWithoutThePrinterRegistrationDialog() {
        IJScanningActivity activity = Robolectric.buildActivity(IJScanningActivity.class).setup().get();
        activity.scanState.step = 3;

        new ScanDismissListener(activity).onDismiss(null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("params.RESULT_PARAMS_SHOW_PRINTER_REG_DIALOG"));
        assertFalse(result.getBooleanExtra("params.RESULT_PARAMS_SHOW_PRINTER_REG_DIALOG", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissBeforeTheSaveLeavesTheScreenOpen() {
        IJScanningActivity activity = Robolectric.buildActivity(IJScanningActivity.class).setup().get();
        activity.scanState.step = 2;

        new ScanDismissListener(activity).onDismiss(null);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }
}
