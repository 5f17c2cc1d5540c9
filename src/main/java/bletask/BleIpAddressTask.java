package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: reading the printer's IP address over BLE. The
 * exchange is not rebuilt: execute always fails with 35139859 and no notice follows.
 */
public class BleIpAddressTask {

    /** Told the IP address read from the printer. */
    public interface IpAddressListener {
        void onIpAddressFound(@NonNull BleIpAddressTask task, @Nullable String ipAddress, int resultCode);
    }

    @Nullable
    public IpAddressListener listener;

    @NonNull
    public final BleDevice device;

    /** Which caller's step this is (1: before the network setup, 2: after Wi-Fi is joined). */
    public final int kind;

    public BleIpAddressTask(@NonNull BleDevice device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    /** 0 when the step started; here always 35139859. */
    public int execute() {
        return 35139859;
    }
}
