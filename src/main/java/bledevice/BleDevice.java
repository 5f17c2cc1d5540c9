package bledevice;

import androidx.annotation.Nullable;

import java.util.HashMap;

import blestatus.BleDeviceStatus;
import proximity.ProximityState;

/**
 * A printer found by BLE scan, made from its advertisement (BluetoothAddress, MACAddress,
 * BLEDeviceName); equal to another device with the same MAC address.
 */
public class BleDevice extends BleDeviceStatus {
    public BleDevice(@Nullable HashMap<String, String> advertiseData) {
        super(advertiseData);
    }

    /** The IP address once known, else the Bluetooth address. */
    @Nullable
    @Override
    public String getAddress() {
        String address = super.getAddress();
        return (address == null || address.isEmpty()) ? getBluetoothAddress() : address;
    }

    @Nullable
    public ProximityState getNearType() {
        return nearType;
    }

    @Nullable
    public String getDeviceId() {
        return mMap.get("DeviceId");
    }

    public void setDeviceId(@Nullable String deviceId) {
        mMap.put("DeviceId", deviceId);
    }

    /** How the device was last connected to (LastConnectedType). */
    @Nullable
    public String getConnectionType() {
        return mMap.get("LastConnectedType");
    }

    /** The PIN the device was paired with, or null. */
    @Nullable
    public String getPin() {
        return mMap.get("Pin");
    }
}
