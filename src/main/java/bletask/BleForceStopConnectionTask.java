package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: stopping the printer's direct access point over BLE
 * (random-number check, then force stop). The exchange is not rebuilt: execute always fails with
 * 35139859 and no notice follows.
 */
public class BleForceStopConnectionTask {

    /** Told the random number to confirm and the end of the force stop. */
    public interface ForceStopListener {
        void onRandomNumberNotify(@NonNull BleForceStopConnectionTask task, @NonNull String randomNumber, int result);

        void onForceStopConnectionFinish(@NonNull BleForceStopConnectionTask task, int resultCode);
    }

    @Nullable
    public ForceStopListener listener;

    @NonNull
    public final BleDevice device;

    /** The SSID the Wi-Fi setup continues with after the check. */
    @Nullable
    public String ssid;

    /** The random number the device shows; null until one arrives. */
    @Nullable
    public String randomNumber;

    public BleForceStopConnectionTask(@NonNull BleDevice device) {
        this.device = device;
    }

    /** 0 when the step started; here always 35139859. */
    public int execute() {
        return 35139859;
    }
}
