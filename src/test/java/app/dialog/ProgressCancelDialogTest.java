package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import dialoglistener.BaseDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressCancelDialogTest {

    public static final class Recorder extends BaseDialogListener implements ProgressDialogFragment.ProgressListener {
        int result = -1;

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDialogDismissed(int result, String tag) {
            this.result = result;
        }

        @Override
        public void onDialogCancelled(String tag) {
        }
    }

    @Test
    public void aDismissalAfterTheCancelButtonReportsResultTwo() {
        Recorder recorder = new Recorder();
        ProgressCancelDialog fragment = new ProgressCancelDialog();
        Bundle args = new Bundle();
        args.putParcelable("Listener", recorder);
        args.putString("NegativeButtonTitle", "Cancel");
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment.show(activity.getSupportFragmentManager(), "PROGRESS_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ((ProgressDialog) fragment.getDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recorder.result);
    }
}
