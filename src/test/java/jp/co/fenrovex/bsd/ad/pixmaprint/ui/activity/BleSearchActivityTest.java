package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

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
}
