package o7;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the key exchange with the printer over BLE. The
 * exchange is not rebuilt here: asking for a new key or exchanging a known one always fails with
 * 35139859, the error its callers already handle, and the listener is never told.
 */
public class KeyExchangeTask {

    /** Told when the key exchange has ended. */
    public interface KeyExchangeListener {
        void onKeyExchangeFinished(@NonNull KeyExchangeTask task, int resultCode);
    }

    /** Takes the device's replies while the key is exchanged; the stand-in device sends none. */
    public class ResponseHandler {
    }

    /** Stand-in for the exchange's requests to the printer. */
    public static class KeyExchanger {

        /** Always 35139859: no new key is asked for. */
        public int requestNewKey() {
            return 35139859;
        }

        /** Always 35139859: the exchange with this key is not started. */
        public int startExchange(@Nullable String key) {
            return 35139859;
        }
    }

    @Nullable
    public KeyExchangeListener listener = null;

    @NonNull
    public final BleDevice device;

    /** The device's key that the exchange starts with; null when a new one is asked for. */
    @Nullable
    public String key = null;

    @NonNull
    public final KeyExchanger keyExchanger = new KeyExchanger();

    public KeyExchangeTask(@NonNull BleDevice device) {
        this.device = device;
    }
}
