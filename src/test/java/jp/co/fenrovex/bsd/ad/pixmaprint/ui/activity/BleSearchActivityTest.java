package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;

@RunWith(RobolectricTestRunner.class)
public class BleSearchActivityTest {

    @Test
    public void withBluetoothOnTheScreenScansAndShowsItsEmptySearchingList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        BleSearchActivity search = Robolectric.buildActivity(BleSearchActivity.class).setup().get();

        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        RecyclerView list = search.findViewById(R.id.ble_found_printer_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ble_printer_searching_text).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ble_printer_searching_other_text).getVisibility());
    }

    @Test
    public void tappingNoOnThePairingPromptLeavesThePairingScreenCancelled() {
        Intent intent = new Intent().putExtra("PARAMS_LE_PRINTER_SCAN_RESULT",
                new LeScanResult("P", "00:11:22:33:44:55", false, -1));
        LePairingExecutionActivity pairing =
                Robolectric.buildActivity(LePairingExecutionActivity.class, intent).setup().get();

        pairing.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pairing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pairing).getResultCode());
    }

    @Test
    public void aRotatedPairingScreenKeepsItsLayoutAndTitle() {
        Intent intent = new Intent().putExtra("PARAMS_LE_PRINTER_SCAN_RESULT",
                new LeScanResult("P", "00:11:22:33:44:55", false, -1));
        LePairingExecutionActivity pairing = Robolectric
                .buildActivity(LePairingExecutionActivity.class, intent).setup().recreate().get();

        assertEquals(pairing.getString(R.string.n150_7_ble_pairing_title),
                pairing.getSupportActionBar().getTitle().toString());
    }
}
