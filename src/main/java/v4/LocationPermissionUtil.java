package v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import blestatus.BleDeviceStatus;
import v6.PrefValueStore;

import j8.AppContextHolder;
import util.ViewUtil;

/**
 * 位置情報の設定を扱います。
 */
public final class LocationPermissionUtil {

    private LocationPermissionUtil() {
    }

    /** 端末の位置情報がオンか. */
    public static boolean isLocationEnabled() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** 端末の位置情報設定画面を開く. */
    public static void openLocationSettings(Activity activity) {
        if (activity != null) {
            ViewUtil.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), activity);
        }
    }

    /** Opens the system Bluetooth settings. */
    public static void openBluetoothSettings(Activity activity) {
        if (activity != null) {
            ViewUtil.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), activity);
        }
    }

    // The BLE printers advertise the service whose UUID is kept under bleOipServiceUuid; its
    // service data starts with the printer's 6-byte MAC address.

    @Nullable
    public static BluetoothAdapter getBluetoothAdapter() {
        Context context = AppContextHolder.appContext;
        BluetoothManager manager = (context == null) ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return (manager == null) ? null : manager.getAdapter();
    }

    @Nullable
    private static ParcelUuid oipUuid() {
        try {
            String uuid = PrefValueStore.getValue("bleOipServiceUuid", null);
            return (uuid == null) ? null : ParcelUuid.fromString(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean hasOipUuid(@NonNull ScanRecord scanRecord) {
        ParcelUuid uuid = oipUuid();
        return uuid != null && scanRecord.getServiceUuids() != null && scanRecord.getServiceUuids().contains(uuid);
    }

    public static boolean isTargetAdvertise(@NonNull ScanRecord scanRecord) {
        ParcelUuid uuid = oipUuid();
        byte[] data = (uuid == null) ? null : scanRecord.getServiceData(uuid);
        return data != null && data.length >= 6;
    }

    @Nullable
    public static String getMacAddress(@NonNull ScanRecord scanRecord) {
        if (!isTargetAdvertise(scanRecord)) {
            return null;
        }
        byte[] data = scanRecord.getServiceData(oipUuid());
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", data[i] & 0xff));
        }
        return mac.toString();
    }

    /** The device's own RSSI correction, or null when it has none. */
    @Nullable
    public static String getRssiOffset(@NonNull BleDeviceStatus device) {
        return device.getAdvertiseValue("BleRssiOffset");
    }

    /** The device's own touch-like RSSI, or null when it has none. */
    @Nullable
    public static String getTouchLikeRssiDistance(@NonNull BleDeviceStatus device) {
        return device.getAdvertiseValue("BleTouchLikeRssiDistance");
    }

    /** Whether a Bluetooth device paired with this phone has this name. */
    public static boolean isValidDeviceName(@Nullable String deviceName) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (deviceName == null || adapter == null) {
            return false;
        }
        try {
            for (android.bluetooth.BluetoothDevice device : adapter.getBondedDevices()) {
                if (deviceName.equals(device.getName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }
}
