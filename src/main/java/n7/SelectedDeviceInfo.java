package n7;

import androidx.annotation.NonNull;

import bledevice.BleDevice;

/**
 * The BLE device chosen on a search screen, handed to the connecting screens through ViewUtil.
 */
public class SelectedDeviceInfo {
    @NonNull
    public final BleDevice device;

    public SelectedDeviceInfo(@NonNull BleDevice device) {
        this.device = device;
    }
}
