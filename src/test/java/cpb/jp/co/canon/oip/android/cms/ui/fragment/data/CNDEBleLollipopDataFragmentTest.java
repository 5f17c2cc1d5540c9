package cpb.jp.co.canon.oip.android.cms.ui.fragment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class CNDEBleLollipopDataFragmentTest {

    private static BleDevice device(String mac) {
        HashMap<String, String> map = new HashMap<>();
        map.put("MACAddress", mac);
        map.put("BluetoothAddress", mac);
        map.put("BLEDeviceName", "printer");
        return new BleDevice(map);
    }

    @Test
    public void nearDevicesAreListedOnceAndOnlyWhenCloseEnough() {
        CNDEBleLollipopDataFragment fragment = new CNDEBleLollipopDataFragment();
        BleDevice far = device("00:00:00:00:00:01");
        BleDevice near = device("00:00:00:00:00:02");
        CNDEBleLollipopDataFragment.ProximityListener listener = fragment.new ProximityListener();
        far.proximityCallback = listener;
        near.proximityCallback = listener;

        listener.onProximityChanged(far, ProximityState.FAR, 0);
        listener.onProximityChanged(near, ProximityState.NEAR, 35139859);
        assertTrue(fragment.nearDevices.isEmpty());

        listener.onProximityChanged(near, ProximityState.NEAR, 0);
        listener.onProximityChanged(near, ProximityState.TOUCH_LIKE, 0);
        assertEquals(1, fragment.nearDevices.size());
        assertNull(near.proximityCallback);
    }

    @Test
    public void sensitiveSearchReportsWhenTheLastMonitoredDeviceIsLost() {
        CNDEBleLollipopDataFragment fragment = new CNDEBleLollipopDataFragment();
        fragment.isSensitive = true;
        BleDevice first = device("00:00:00:00:00:01");
        BleDevice second = device("00:00:00:00:00:02");
        fragment.proximityDevices.add(first);
        fragment.proximityDevices.add(second);
        final List<Integer> events = new ArrayList<>();
        fragment.addListener(new CNMLBaseDataFragment.ItemListener<CNMLDevice>() {
            @Override
            public void onItemChanged(CNMLBaseDataFragment<CNMLDevice> source, int event, CNMLDevice item, int status) {
                events.add(event);
            }
        });
        CNDEBleLollipopDataFragment.ProximityListener listener = fragment.new ProximityListener();

        listener.onProximityLost(first, 0);
        assertTrue(events.isEmpty());
        listener.onProximityLost(second, 0);
        assertTrue(fragment.proximityDevices.isEmpty());
        assertEquals(1, events.size());
        assertEquals(1, (int) events.get(0));
    }
}
