package bledevice;

import androidx.annotation.Nullable;

import java.util.HashMap;

import blestatus.BleDeviceStatus;
import proximity.ProximityState;
import r4.BleConnection;

/**
 * The business module's device: the print library's factory (app.lantedor.ScanSupportFactory)
 * makes it from a found printer's data, and the BLE scan from its advertisement (BluetoothAddress,
 * MACAddress, BLEDeviceName); equal to another device with the same MAC address. Its other names
 * (BleDeviceStatus, device.BleDevice, scanner.BleDevice, CanonDevice, PrinterDevice) are its
 * superclasses.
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

    /** Takes the device's reports while a protocol step runs; null when none. */
    @Nullable
    public Object listener = null;

    /** Stand-in for the printer's protocol step: the BLE connection is not rebuilt; always 35139859. */
    public int connect() {
        return 35139859;
    }

    /** Stand-in for the printer's protocol step: the random number is not sent; always 35139859. */
    public int sendRandomNumber(@Nullable String randomNumber) {
        return 35139859;
    }

    /** Ends the connection and its proximity monitoring. */
    public void release() {
        stopProximityMonitoring();
    }

    /** Whether the BLE link to the printer is open. */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** The SSID of the printer's network, or null. */
    @Nullable
    public String getSsid() {
        return mMap.get("SSID");
    }

    public void setSsid(@Nullable String ssid) {
        mMap.put("SSID", ssid);
    }

    /** Stand-in for the printer's protocol step: the Wi-Fi setup over BLE with this SSID is not rebuilt; always 35139859. */
    public int startWifiSetup(@Nullable String ssid) {
        return 35139859;
    }

    /** Stand-in for the printer's protocol step: the Wi-Fi setup over BLE with the printer's own SSID; always 35139859. */
    public int startWifiSetupDefault() {
        return 35139859;
    }

    /** The key exchanged with the printer, or null before an exchange; kept under PublicKey (a guess). */
    @Nullable
    public String getKey() {
        return mMap.get("PublicKey");
    }

    public void setKey(@Nullable String key) {
        mMap.put("PublicKey", key);
    }

    /** The last signal strength received from the device, as stored by addRssi. */
    public int rssi = 0;

    @Override
    public void addRssi(int rssi) {
        this.rssi = rssi;
        super.addRssi(rssi);
    }

    /** The BLE link to the printer while a protocol step runs; null when none. */
    @Nullable
    public BleConnection connection = null;

    /** Drops the link, so that the next connection starts afresh. */
    public void resetConnection() {
        connection = null;
    }

    /**
     * Whether the device's direct connection lasts only for the job, so that it is stopped over
     * BLE afterwards (RealTime; the tree does not say where the printer reports it).
     */
    public boolean isRealTime() {
        return "1".equals(mMap.get("RealTime"));
    }

    /** Whether the device also offers the BLE service (marked by BleDeviceUtil.setService). */
    public boolean hasService() {
        return "1".equals(mMap.get("BleService"));
    }
}
