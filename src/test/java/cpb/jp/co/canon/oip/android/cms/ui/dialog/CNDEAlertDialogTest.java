package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CNDEAlertDialogTest {

    private final List<Integer> results = new ArrayList<>();

    private AlertDialog show(boolean closeBack) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CNDEAlertDialog fragment = CNDEAlertDialog.newInstanceById(null,
                R.string.ms_ConfirmAllowsSelfSignedCertificate, R.string.gl_Ok, R.string.gl_Cancel, closeBack);
        fragment.listener = new CNDEAlertDialog.DialogListener() {
            @Override
            public void onDialogDismissed(String tag, int result) {
                results.add(result);
            }

            @Override
            public void onDialogShown(String tag, AlertDialog alertDialog) {
            }
        };
        fragment.show(activity.getSupportFragmentManager(), "alert");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private static void pressBack(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePositiveButtonIsReportedAsOneWhenTheDialogCloses() {
        AlertDialog dialog = show(true);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1), results);
    }

    @Test
    public void backIsSwallowedUnlessTheDialogMayBeClosedWithBack() {
        AlertDialog locked = show(false);
        pressBack(locked);
        assertTrue(locked.isShowing());
        assertTrue(results.isEmpty());

        AlertDialog closable = show(true);
        pressBack(closable);
        assertEquals(List.of(2), results);
    }
}
