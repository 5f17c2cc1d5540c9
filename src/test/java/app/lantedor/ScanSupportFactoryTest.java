package app.lantedor;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

@RunWith(RobolectricTestRunner.class)
public class ScanSupportFactoryTest {

    private static CNMLDevice device(String platform, String version, String functionType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("FirmControllerPlatformName", platform);
        map.put("FirmControllerPlatformVersion", version);
        if (functionType != null) {
            map.put("FunctionType", functionType);
        }
        CNMLDevice device = new ScanSupportFactory().createDevice(map);
        ScanSupportFactory.updateScanSupportType(device);
        return device;
    }

    @Test
    public void scanIsSupportedFromPlatformVersion771AndNeverForFunctionType1() {
        assertEquals("1", device("NCAP", "771", null).getMap().get("ScanSupportType"));
        // Below 7.71 with no model name the supported-model list is not consulted.
        assertEquals("0", device("NCPP", "770", null).getMap().get("ScanSupportType"));
        assertEquals("0", device("NCPP2-Lite", "100", "1").getMap().get("ScanSupportType"));
    }
}
