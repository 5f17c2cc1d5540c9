/*
 * Static helpers that read Wi-Fi and connectivity state from system services. They report whether
 * Wi-Fi is enabled and give the current SSID and BSSID, mapping placeholder SSIDs to null. They
 * reduce the active network type to Wi-Fi, mobile or -1, and tell whether any mobile-family
 * network is connected. Two more helpers build a .255 broadcast address from a dotted host and
 * compare SSIDs with or without surrounding quotes.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public final class NetworkUtils {

    public static boolean isWifiEnabled2(Context context){
        Context appContext = context.getApplicationContext();
        WifiManager mWifiManager = (WifiManager) (appContext
                .getSystemService(Context.WIFI_SERVICE));
        return mWifiManager.isWifiEnabled();

    }


    /**
     * SSID values for unconnected devices.
     */
    public static final String[] ignoredSsids = {
            "<unknown ssid>",
            "0x",
            "",
    };

    /**
     * The mobile-family types counted by hasConnectedNetwork; the same set is collapsed to
     * TYPE_MOBILE in getActiveNetworkType.
     */
    @NonNull
    private static final List<Integer> connectedNetworkTypes =
            Arrays.asList(
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_MOBILE_DUN,
                    ConnectivityManager.TYPE_MOBILE_HIPRI,
                    ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE_SUPL
            );

    /**
     * Example: an active TYPE_MOBILE_HIPRI network returns TYPE_MOBILE, and TYPE_WIFI returns
     * itself. Ethernet, VPN, any other type, or no active network return -1.
     */
    public static int getActiveNetworkType(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null)
            return -1;

        int type = activeNetworkInfo.getType();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return type;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectivityManager.TYPE_MOBILE;
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_DUMMY:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_PROXY:
            case ConnectivityManager.TYPE_VPN:
            case ConnectivityManager.TYPE_WIMAX:
            default:
                return -1;
        }
    }

    public static String getWifiBssid(Context context){
        String bssid = null;
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    /**
     * Returns null when there is no connection info or when the SSID equals an entry of
     * ignoredSsids, ignoring case; otherwise the raw value, which may still be quoted.
     */
    @Nullable
    public static String getWifiSsid(Context context) {
        String ssid = null;
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID(); // Ex. "ssid1" (with enclosed quotes)
        }
        if (ssid != null) {
            for (String ignoredSsid : ignoredSsids) {
                if (ssid.equalsIgnoreCase(ignoredSsid)) { // SSID has not been resolved
                    ssid = null;
                    break;
                }
            }
        }
        return ssid;
    }

    public static String getBroadcastAddress(String host) {
        final String defaultBroadcastAddressOfNetworkCard = "192.168.115.255";


        if (host == null)
            return defaultBroadcastAddressOfNetworkCard;

        String[] parts = host.split("\\.");

        if (parts.length != 4)
            return defaultBroadcastAddressOfNetworkCard;

        return parts[0] + "." +
                parts[1] + "." +
                parts[2] + "." +
                "255";
    }

    /**
     * Determines if the device is connected to a mobile network.
     *
     * @param context it is used to access system services
     * @return {@code true} if the device is connected to a mobile network
     */
    public static boolean hasConnectedNetwork(@NonNull Context context) {
        // Only connected networks of the mobile-family types count, so a connected Wi-Fi network
        // alone gives false. The loop stops at the first match.
        boolean hasConnectedNetwork = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks == null)
            return false;
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null &&
                    connectedNetworkTypes.contains(networkInfo.getType()) &&
                    networkInfo.isConnected()) {
                hasConnectedNetwork = true;
                break;
            }
        }
        return hasConnectedNetwork;
    }

    /**
     * Returns true if SSIDs are equal
     * @param ssid1 SSID 1
     * @param ssid2 SSID 2
     * @return for example true SSID "ssid" == "ssid" (without enclosed quotes)
     */
    public static boolean ssidMatches(String ssid1, String ssid2) {
        // Example: "ssid" and "\"ssid\"" match in either order, and two nulls match. One null and
        // one non-null never match.
        return (ssid1 == null && ssid2 == null)
                || (ssid1 != null && (ssid1.equals(ssid2)
                    || ("\"" + ssid1 + "\"").equals(ssid2)
                    || ssid1.equals("\"" + ssid2 + "\"")));
    }
}
