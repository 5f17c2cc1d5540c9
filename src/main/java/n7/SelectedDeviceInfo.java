package n7;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * The BLE device chosen on a search screen, handed to the connecting screens through ViewUtil,
 * with its product name once known (null until then).
 */
public class SelectedDeviceInfo {
    @Nullable
    public final String name;

    @NonNull
    public final BleDevice device;

    public SelectedDeviceInfo(@NonNull BleDevice device) {
        this(null, device);
    }

    public SelectedDeviceInfo(@Nullable String name, @NonNull BleDevice device) {
        this.name = name;
        this.device = device;
    }
}
