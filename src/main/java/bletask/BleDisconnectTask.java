package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: ending the BLE connection to the printer. The
 * exchange is not rebuilt: execute always fails with 35139859 and no notice follows.
 */
public class BleDisconnectTask {

    /** Told when the disconnection ends. */
    public interface DisconnectListener {
        void onDisconnectFinish(@NonNull BleDisconnectTask task, int result);
    }

    @Nullable
    public DisconnectListener listener;

    @NonNull
    public final BleDevice device;

    public BleDisconnectTask(@NonNull BleDevice device) {
        this.device = device;
    }

    /** 0 when the step started; here always 35139859. */
    public int execute() {
        return 35139859;
    }
}
