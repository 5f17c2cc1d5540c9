package bletask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bledevice.BleDevice;

/**
 * Stand-in for the printer's protocol step: the network setup over BLE that hands back the SSID
 * and key of the printer's network. The exchange is not rebuilt: execute always fails with
 * 35139859, and an IP address read for it is passed on as a failure.
 */
public class BleNetworkSetupTask implements BleIpAddressTask.IpAddressListener {

    /** Told the printer's network once the setup ends. */
    public interface NetworkSetupListener {
        void onConnectFinish(@NonNull BleNetworkSetupTask task, @Nullable String ssid,
                             @Nullable String password, int resultCode);
    }

    @Nullable
    public NetworkSetupListener listener;

    @NonNull
    public final BleDevice device;

    /** The SSID the setup works on, once known. */
    @Nullable
    public String ssid;

    public BleNetworkSetupTask(@NonNull BleDevice device) {
        this.device = device;
    }

    /** 0 when the step started; here always 35139859. */
    public int execute() {
        return 35139859;
    }

    @Override
    public void onIpAddressFound(@NonNull BleIpAddressTask task, @Nullable String ipAddress, int resultCode) {
        if (listener != null) {
            listener.onConnectFinish(this, null, null, resultCode != 0 ? resultCode : execute());
        }
    }
}
