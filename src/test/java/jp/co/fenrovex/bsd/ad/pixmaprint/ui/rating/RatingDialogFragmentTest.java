package jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel2.TripleEventViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    @Test
    public void backKeyReleaseClosesTheDialogAndTellsTheHostToCloseAndThatThePromptWasAnswered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TripleEventViewModel events = new ViewModelProvider(activity).get(TripleEventViewModel.class);
        List<String> posted = new ArrayList<>();
        events.reviewLaunchEvent.observeForever(v -> posted.add("review"));
        events.activityEvent.observeForever(v -> posted.add("close"));
        events.cloudInfoEvent.observeForever(v -> posted.add("answered"));

        RatingDialogFragment fragment = new RatingDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "fragment_rating_dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.isEmpty());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, posted.size());
        assertTrue(posted.contains("close"));
        assertTrue(posted.contains("answered"));
    }
}
