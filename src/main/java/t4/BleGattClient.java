package t4;

import android.bluetooth.BluetoothGatt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the printer's protocol step: the GATT client that sends a command to the printer.
 * The printer's GATT protocol is not rebuilt here: sendCommand always fails with 35139859, the
 * error its callers already handle, and no reply follows.
 */
public class BleGattClient {

    /** The open GATT connection; null when none (no connection is made here). */
    @Nullable
    public static BluetoothGatt currentGatt = null;

    /** The command to send next. */
    @Nullable
    public GattCommand command = null;

    /** Always 35139859: nothing is sent. */
    public int sendCommand(@NonNull BluetoothGatt gatt) {
        return 35139859;
    }
}
