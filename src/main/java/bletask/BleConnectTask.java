package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the BLE connection to the printer (connect, connect
 * to force-stop its direct access point, to read its product name or to exchange its key). The
 * exchange is not rebuilt: execute always fails with 35139859 (no connection) and no notice follows.
 */
public class BleConnectTask {

    /** What the connection is made for. */
    public enum BleConnectStatus {
        START_CONNECTION,
        FORCE_STOP_CONNECTION,
        GET_PRODUCT_NAME,
        KEY_EXCHANGE
    }

    /** Told when the connection step ends. */
    public interface BleConnectListener {
        void onConnectPeripheralFinish(@NonNull BleConnectTask task, @NonNull BleConnectStatus status, int resultCode);
    }

    @Nullable
    public BleConnectListener listener;

    @NonNull
    public final BleDevice device;

    @NonNull
    public final BleConnectStatus status;

    public BleConnectTask(@NonNull BleDevice device, @NonNull BleConnectStatus status) {
        this.device = device;
        this.status = status;
    }

    public int execute() {
        return execute(true);
    }

    /** 0 when the step started; here always 35139859. */
    public int execute(boolean firstTry) {
        return 35139859;
    }
}
