package cpb.jp.co.canon.oip.android.cms.ui.fragment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bledevice.BleDevice;
import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import proximity.ProximityState;

@RunWith(RobolectricTestRunner.class)
public class CNDEBleLoginDataFragmentTest {

    @Test
    public void targetedScanPassesEveryProximityChangeOnAsReceived() {
        CNDEBleLoginDataFragment fragment = new CNDEBleLoginDataFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("BluetoothAddress", "00:00:00:00:00:01");
        BleDevice target = new BleDevice(map);
        fragment.targetDevice = target;
        final List<Object> items = new ArrayList<>();
        final List<Integer> events = new ArrayList<>();
        fragment.addListener(new CNMLBaseDataFragment.ItemListener<CNMLDevice>() {
            @Override
            public void onItemChanged(CNMLBaseDataFragment<CNMLDevice> source, int event, CNMLDevice item, int status) {
                events.add(event);
                items.add(item);
            }
        });

        fragment.new ProximityListener().onProximityChanged(target, ProximityState.FAR, 35139859);

        assertEquals(1, events.size());
        assertEquals(0, (int) events.get(0));
        assertSame(target, items.get(0));
        assertTrue(fragment.pendingDevices.isEmpty());
    }
}
