package jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import bledevice.BleDevice;
import bletask.BleIpAddressTask;

/**
 * Reads over BLE the network information of a printer paired with this phone: its IP address and
 * the SSID of its network. The exchange is the printer's protocol step `bletask/BleIpAddressTask`,
 * a stand-in that fails here.
 */
public final class PrinterInfo {

    public interface Callback {
        /** ipAddress is null when the read failed. */
        void onRead(@Nullable String ipAddress, @Nullable String ssid);
    }

    /** Returns false when the read could not start; otherwise the callback hears its end. */
    public boolean read(@NonNull String bluetoothAddress, @NonNull final Callback callback) {
        HashMap<String, String> advertiseData = new HashMap<>();
        advertiseData.put("BluetoothAddress", bluetoothAddress);
        final BleDevice device = new BleDevice(advertiseData);
        BleIpAddressTask task = new BleIpAddressTask(device, 1);
        task.listener = new BleIpAddressTask.IpAddressListener() {
            @Override
            public void onIpAddressFound(@NonNull BleIpAddressTask task, @Nullable String ipAddress,
                                         int resultCode) {
                callback.onRead(resultCode == 0 ? ipAddress : null, device.getSsid());
            }
        };
        return task.execute() == 0;
    }
}
