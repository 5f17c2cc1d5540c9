package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import v6.PrefValueStore;

@RunWith(RobolectricTestRunner.class)
public class CNDEWebDAVPdfDetailDialogTest {

    @Test
    public void anOpenDetailAreaIsRestoredAndClosingItIsRemembered() {
        PrefValueStore.setValue("meapPdfEncryptDetailSetting", "0");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CNDEWebDAVPdfDetailDialog fragment = new CNDEWebDAVPdfDetailDialog();
        Bundle args = new Bundle();
        args.putInt("PositiveButtonTitleID", R.string.gl_Ok);
        args.putInt("ContentView", R.layout.scn038_pdfdetail_dialog);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "SCN038_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        CheckBox detail = dialog.findViewById(R.id.scn038_chk_detail_setting);
        View area = dialog.findViewById(R.id.scn038_linear_detail_foldingArea);
        assertTrue(detail.isChecked());
        assertEquals(View.VISIBLE, area.getVisibility());

        detail.setChecked(false);

        assertEquals(View.GONE, area.getVisibility());
        assertEquals("1", PrefValueStore.getValue("meapPdfEncryptDetailSetting", null));
    }
}
