package blecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the BLE connection to the device. The exchange with
 * the printer is not rebuilt here; connect always fails with 35139859, the error its callers
 * already handle.
 */
public class BleConnectTask {

    /** What the connection is for. */
    public enum BleConnectStatus {
        UNLOCK_CONTROL_PANEL,
        STOP_CONNECTION,
        FORCE_STOP_CONNECTION
    }

    /** Told when the connection has ended. */
    public interface BleConnectListener {
        void onBleConnectFinished(@NonNull BleConnectTask task, @NonNull BleConnectStatus status, int error);
    }

    @Nullable
    public BleConnectListener listener = null;

    @NonNull
    public final BleDevice device;

    @NonNull
    public final BleConnectStatus status;

    public BleConnectTask(@NonNull BleDevice device, @NonNull BleConnectStatus status) {
        this.device = device;
        this.status = status;
    }

    /** Always 35139859: no connection is made. */
    public int connect(boolean retry) {
        return 35139859;
    }
}
