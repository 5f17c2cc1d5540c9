package v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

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
}
