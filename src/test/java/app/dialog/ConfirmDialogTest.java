package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import dialoglistener.BaseDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    public static final class Recorder extends BaseDialogListener implements ConfirmDialog.ResultListener {
        int result = -1;
        String tag;

        @Override
        public void onShown(String tag_str, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int result, String tag_str) {
            this.result = result;
            this.tag = tag_str;
        }
    }

    private AlertDialog show(ConfirmDialog fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment.show(activity.getSupportFragmentManager(), "CONFIRM_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void theNegativeButtonReportsResultTwoUnderTheTagOnDismiss() {
        Recorder recorder = new Recorder();
        AlertDialog dialog = show(ConfirmDialog.newWithMessageIds(recorder,
                android.R.string.dialog_alert_title, android.R.string.ok, android.R.string.cancel, true));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recorder.result);
        assertEquals("CONFIRM_TAG", recorder.tag);
    }

    @Test
    public void withoutCloseBackTheBackKeyLeavesTheDialogOpen() {
        Recorder recorder = new Recorder();
        AlertDialog dialog = show(ConfirmDialog.newWithMessageIds(recorder,
                android.R.string.dialog_alert_title, android.R.string.ok, 0, false));

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals(-1, recorder.result);
    }
}
