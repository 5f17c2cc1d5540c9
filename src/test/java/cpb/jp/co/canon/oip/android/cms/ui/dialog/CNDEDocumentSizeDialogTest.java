package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selectlist.SelectableItem;

@RunWith(RobolectricTestRunner.class)
public class CNDEDocumentSizeDialogTest {

    @Test
    public void aDefaultIndexPastTheEndChecksTheFirstSize() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CNDEDocumentSizeDialog fragment = new CNDEDocumentSizeDialog();
        Bundle args = new Bundle();
        args.putInt("NegativeButtonTitleID", R.string.gl_Cancel);
        args.putStringArray("ListStrings", new String[] {"A4", "A3", "B5"});
        args.putInt("DefaultSelectNum", 5);
        args.putInt("ContentView", R.layout.scn028_documentsize_dialog);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "SCN028_DOCUMENT_SIZE_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) fragment.getDialog()).findViewById(R.id.scn028_listView);
        assertEquals(0, fragment.selectedIndex);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((SelectableItem) list.getAdapter().getItem(0)).checked);
        assertFalse(((SelectableItem) list.getAdapter().getItem(2)).checked);
    }
}
