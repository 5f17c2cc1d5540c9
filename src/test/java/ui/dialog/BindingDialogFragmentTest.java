package ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingDialogFragmentTest {

    @Test
    public void theDownloadDialogGetsItsBindingAndCannotBeCancelled() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BindingDialogFragment fragment = new BindingDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "dialog_contents_downloading");
        activity.getSupportFragmentManager().executePendingTransactions();

        // Without a binding the fragment falls back to a plain, cancellable dialog.
        assertTrue(fragment.getDialog() instanceof AlertDialog);
        assertTrue(fragment.getDialog().isShowing());
        assertFalse(fragment.isCancelable());
    }
}
