package blecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Follows a pairing for the direct-connection screen: keeps the random number the device shows
 * and passes it and the pairing result to its listener.
 */
public class BleRandomNumberTask implements BlePairingTask.PairingListener {

    /** Told of the random number to confirm and of the check's result. */
    public interface RandomNumberListener {
        void onRandomNumberReceived(@NonNull BleRandomNumberTask task, @NonNull String randomNumber, int status);

        void onRandomNumberChecked(@NonNull BleRandomNumberTask task, int status);
    }

    @Nullable
    public RandomNumberListener randomNumberListener = null;

    @NonNull
    public final BleDevice device;

    /** The random number received; null until one arrives. */
    @Nullable
    public String randomNumber = null;

    /** The pairing that reported the random number; null until then. */
    @Nullable
    public BlePairingTask pairingTask = null;

    public BleRandomNumberTask(@NonNull BleDevice device) {
        this.device = device;
    }

    @Override
    public void onRandomNumber(@NonNull BlePairingTask task, @NonNull String number, int status) {
        pairingTask = task;
        randomNumber = number;
        RandomNumberListener listener = randomNumberListener;
        if (listener != null) {
            listener.onRandomNumberReceived(this, number, status);
        }
    }

    @Override
    public void onPairingFinished(@NonNull BlePairingTask task, int status) {
        RandomNumberListener listener = randomNumberListener;
        if (listener != null) {
            listener.onRandomNumberChecked(this, status);
        }
    }
}
