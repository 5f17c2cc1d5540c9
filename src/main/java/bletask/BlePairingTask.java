package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;
import ssid.SsidType;

/**
 * Stand-in for the printer's protocol step: the pairing exchange that reports the kind of SSID
 * the printer's direct access point uses. The exchange is not rebuilt: execute always fails with
 * 35139859 and no notice follows.
 */
public class BlePairingTask {

    /** Told the SSID kind read in the pairing. */
    public interface BlePairingListener {
        void onSsidTypeResult(@NonNull BlePairingTask task, SsidType ssidType, int result);
    }

    @Nullable
    public BlePairingListener listener;

    @NonNull
    public final BleDevice device;

    public final int kind;

    public BlePairingTask(@NonNull BleDevice device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    /** 0 when the step started; here always 35139859. */
    public int execute() {
        return 35139859;
    }
}
