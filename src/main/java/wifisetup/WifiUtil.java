package wifisetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import java.util.Locale;

import jp.co.fenrovex.android.cnml.CNMLManager;

/**
 * Reads the state of the phone's Wi-Fi: whether it is on and connected, the joined SSID and the
 * phone's address on it.
 */
public final class WifiUtil {

    private WifiUtil() {
    }

    @Nullable
    public static WifiManager getWifiManager() {
        Context context = CNMLManager.getContext();
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled() {
        WifiManager manager = getWifiManager();
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(CNMLManager.getContext());
    }

    public static boolean isWifiConnected(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The SSID of the joined network without its quotes, or null when none is joined or known. */
    @Nullable
    public static String getSsid() {
        WifiManager manager = getWifiManager();
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Nullable
    public static String getSSID() {
        return getSsid();
    }

    @Nullable
    public static String getCurrentSsid() {
        return getSsid();
    }

    @Nullable
    public static String getConnectedSsid() {
        return getSsid();
    }

    @Nullable
    public static String getCurrentNetwork() {
        return getSsid();
    }

    /** The phone's IPv4 address on the Wi-Fi network, or null when it has none. */
    @Nullable
    public static String getIpAddress() {
        WifiManager manager = getWifiManager();
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
