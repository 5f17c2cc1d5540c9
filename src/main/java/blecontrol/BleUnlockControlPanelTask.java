package blecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the control-panel unlock (random-number login) over
 * BLE. The exchange with the printer is not rebuilt here; the device's connect and
 * sendRandomNumber fail, so no random number or unlock result ever arrives.
 */
public class BleUnlockControlPanelTask {

    /** Told of the random number to confirm and of the unlock result. */
    public interface UnlockListener {
        void onUnlockFinished(@NonNull BleUnlockControlPanelTask task, int error);

        void onRandomNumberReceived(@NonNull BleUnlockControlPanelTask task, @NonNull String randomNumber, int error);
    }

    /** Takes the device's reports while the unlock runs; the stand-in device sends none. */
    public class DeviceStateListener {
    }

    @Nullable
    public UnlockListener listener = null;

    @NonNull
    public final BleDevice device;

    public final boolean login;

    /** The random number received from the device; null until one arrives. */
    @Nullable
    public String randomNumber = null;

    public BleUnlockControlPanelTask(@NonNull BleDevice device, boolean login) {
        this.device = device;
        this.login = login;
    }
}
