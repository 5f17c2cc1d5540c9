package app.dialog2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class TitledListDialogTest {

    /** The scan size list, with the arguments that the copy job's scan size step gives it. */
    @Test
    public void theScanSizeListShowsTheJobsSizes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitledListDialog dialog = new TitledListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("TitleID", android.R.string.dialog_alert_title);
        bundle.putInt("PositiveButtonTitleID", android.R.string.ok);
        bundle.putInt("NegativeButtonTitleID", android.R.string.cancel);
        bundle.putInt("ContentView", R.layout.dialog_job_dispatcher);
        bundle.putStringArray("ListStrings", new String[] {"A4", "LTR"});
        dialog.setArguments(bundle);

        dialog.showDialog(activity.getSupportFragmentManager(), "APPOLON_SCAN_SIZE_SELECT_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals(2, dialog.listView.getAdapter().getCount());
        assertEquals("LTR", dialog.adapter.getItem(1).text);
    }
}
