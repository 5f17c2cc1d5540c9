package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.atomic.AtomicInteger;

import ac.WebGettingStartViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebGettingStartNavigateDialogFragmentTest {

    private FragmentActivity activity;

    private AlertDialog show(int msgId) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebGettingStartNavigateDialogFragment fragment = WebGettingStartNavigateDialogFragment.newInstance(msgId);
        fragment.show(activity.getSupportFragmentManager(), "webgs");
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void afterAFailedNetworkSetupTheDialogAlsoOffersCloseWhichPostsTheCloseEvent() {
        AlertDialog dialog = show(R.string.n195_5_isetup_network_setup_failure);
        AtomicInteger closes = new AtomicInteger();
        new ViewModelProvider(activity).get(WebGettingStartViewModel.class).closeEvent
                .observeForever(v -> closes.incrementAndGet());

        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.get());
    }

    @Test
    public void anyOtherMessageOffersOnlyTheGuideButton() {
        AlertDialog dialog = show(R.string.n185_12_velvanex_error_guide_to_webgs);

        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
