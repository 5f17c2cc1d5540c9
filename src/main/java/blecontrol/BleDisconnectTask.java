package blecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: ending the BLE session with the device. The exchange
 * with the printer is not rebuilt here; execute always fails with 35139859, the error its callers
 * already handle, and the listener is never told.
 */
public class BleDisconnectTask {

    /** Told when the device has been disconnected. */
    public interface DisconnectListener {
        void onDisconnected(@NonNull BleDisconnectTask task, int status);
    }

    @Nullable
    public DisconnectListener disconnectListener = null;

    @NonNull
    public final BleDevice device;

    public BleDisconnectTask(@NonNull BleDevice device) {
        this.device = device;
    }

    /** Always 35139859: nothing is sent. */
    public int execute() {
        return 35139859;
    }
}
