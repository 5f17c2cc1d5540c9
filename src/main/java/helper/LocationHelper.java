package helper;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import j8.AppContextHolder;

/**
 * Keeps the device location current, which Android 10 and later need before they report the
 * connected Wi-Fi network to the app.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * Asks the network provider for one current location. Callers check the location
     * permissions first; without a network provider nothing is asked.
     */
    public static void refresh() {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return;
        }
        LocationManager manager = context.getSystemService(LocationManager.class);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                manager.getCurrentLocation(LocationManager.NETWORK_PROVIDER, null,
                        context.getMainExecutor(), location -> { });
            } else {
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                        location -> { }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The permission was withdrawn after the caller's check: nothing is refreshed.
        }
    }
}
