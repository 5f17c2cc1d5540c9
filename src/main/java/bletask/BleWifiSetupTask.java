package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the Wi-Fi setup over BLE after the printer's direct
 * access point is restarted. The exchange is not rebuilt: the device never starts it
 * (BleDevice.startWifiSetup returns 35139859), so no notice follows.
 */
public class BleWifiSetupTask {

    /** Told the printer's network once the setup ends. */
    public interface BleWifiSetupListener {
        void onWifiSetupFinish(@NonNull BleWifiSetupTask task, @Nullable String ssid,
                               @Nullable String password, int resultCode);
    }

    @Nullable
    public BleWifiSetupListener listener;

    @NonNull
    public final BleDevice device;

    /** The SSID the setup works on. */
    @Nullable
    public String ssid;

    public BleWifiSetupTask(@NonNull BleDevice device) {
        this.device = device;
    }

    /** Set as the device's listener while the setup runs; the stand-in device reports nothing. */
    public class DeviceStatusCallback {
    }
}
