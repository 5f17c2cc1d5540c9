package f6;

import blestatus.BleDeviceStatus;

/**
 * Helpers for printers found by the Wi-Fi search of the business module.
 */
public final class BleDeviceUtil {

    private BleDeviceUtil() {
    }

    /** Marks whether the found printer also offers the BLE service (it has a Bluetooth address). */
    public static void setService(BleDeviceStatus device) {
        device.getMap().put("BleService", device.isBleDevice() ? "1" : "0");
    }
}
