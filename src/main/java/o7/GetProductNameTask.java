package o7;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: reading the printer's product name over BLE. The
 * request goes through the device's GATT client, a stand-in that sends nothing, so no name
 * arrives and the listener is never told.
 */
public class GetProductNameTask {

    /** Told of the product name read, or of the error. */
    public interface GetProductNameListener {
        void onProductNameFinished(@NonNull GetProductNameTask task, @Nullable String productName, int resultCode);
    }

    /** Takes the device's replies while the name is read; the stand-in device sends none. */
    public class ResponseHandler {
    }

    @Nullable
    public GetProductNameListener listener = null;

    @NonNull
    public final BleDevice device;

    public GetProductNameTask(@NonNull BleDevice device) {
        this.device = device;
    }
}
