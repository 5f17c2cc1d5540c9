package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lantedor.ScanSupportFactory;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFilterInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;

@RunWith(RobolectricTestRunner.class)
public class CNDEAutoSearchFragmentTest {

    @Test
    public void aDeviceMadeByTheFactoryIsListedAndMarkedAsBleService() {
        HashMap<String, String> map = new HashMap<>();
        map.put("BluetoothAddress", "00:00:00:00:00:01");
        final CNMLDevice device = new ScanSupportFactory().createDevice(map);
        CNMLDeviceFinderInterface finder = new CNMLDeviceFinderInterface() {
            @Override
            public List<CNMLDevice> getFoundDevices() {
                List<CNMLDevice> found = new ArrayList<>();
                found.add(device);
                return found;
            }

            @Override
            public void setDeviceFilter(CNMLDeviceFilterInterface filter) {
            }

            @Override
            public int startFindDevice() {
                return 0;
            }

            @Override
            public void stopFindDevice() {
            }
        };
        synchronized (CNDEAutoSearchFragment.mDeviceList) {
            CNDEAutoSearchFragment.sFoundCount = 0;
            CNDEAutoSearchFragment.mDeviceList.clear();
        }

        new CNDEAutoSearchFragment().foundDevicesNotify(finder, 0);

        assertEquals(1, CNDEAutoSearchFragment.mDeviceList.size());
        assertEquals(device, CNDEAutoSearchFragment.mDeviceList.get(0));
        assertEquals("1", device.getMap().get("BleService"));
    }
}
