package blecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: BLE pairing with the device (random-number check).
 * The exchange with the printer is not rebuilt here; execute and pair always fail with 35139859,
 * the error their callers already handle, and the listener is never told.
 */
public class BlePairingTask {

    /** Told of the random number the device shows and of the pairing result. */
    public interface PairingListener {
        void onRandomNumber(@NonNull BlePairingTask task, @NonNull String randomNumber, int status);

        void onPairingFinished(@NonNull BlePairingTask task, int status);
    }

    @Nullable
    public PairingListener pairingListener = null;

    @NonNull
    public final BleDevice device;

    public final int mode;

    public BlePairingTask(@NonNull BleDevice device, int mode) {
        this.device = device;
        this.mode = mode;
    }

    /** Always 35139859: pairing is not started. */
    public int execute() {
        return 35139859;
    }

    /** Always 35139859: the random number is not sent. */
    public int pair(@Nullable String randomNumber) {
        return 35139859;
    }
}
