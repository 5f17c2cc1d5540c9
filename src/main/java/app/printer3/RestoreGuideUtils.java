/*
 * Helpers for the network restore flow. They build the check list and the analytics key for each
 * guide id from 0 to 4, and read the phone's connection state, its connected Wi-Fi Direct peer and
 * its Wi-Fi signal level. The list builder and the key lookup accept the same id range, and both
 * throw RuntimeException for any other id.
 */
package app.printer3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;

import androidx.annotation.NonNull;

import app.wifidirect.NetworkState;
import app.wifidirect.P2pChannelHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class RestoreGuideUtils {
    /**
     * Returns a new mutable list of localized lines for the guide id. The lists share several
     * strings, in different orders, and hold seven, five, four, four and five lines for ids 0 to
     * 4.
     */
    @NonNull
    public static ArrayList<String> buildConfirmList(@NonNull Context context, String previousName, int confirmId) {
        ArrayList<String> confirmList;
        switch (confirmId) {
            case 0:
                confirmList = new ArrayList<>(Arrays.asList(
                        context.getString(R.string.restore_guide_utils_text_494),
                        context.getString(R.string.restore_guide_utils_text_495),
                        context.getString(R.string.restore_guide_utils_text_498),
                        context.getString(R.string.restore_guide_utils_text_49b),
                        context.getString(R.string.restore_guide_utils_text_49c),
                        context.getString(R.string.restore_guide_utils_text_497),
                        context.getString(R.string.restore_guide_utils_text_499)));
                break;
            case 1:
                confirmList = new ArrayList<>(Arrays.asList(
                        context.getString(R.string.restore_guide_utils_text_498),
                        context.getString(R.string.restore_guide_utils_text_49b),
                        context.getString(R.string.restore_guide_utils_text_49c),
                        context.getString(R.string.restore_guide_utils_text_497),
                        context.getString(R.string.restore_guide_utils_text_499)));
                break;
            case 2:
                // List 2 formats the previous network name into its first line; a null name is
                // replaced before formatting so the text null is never shown.
                if (previousName == null) {
                    previousName = "";
                }
                confirmList = new ArrayList<>(Arrays.asList(
                        String.format(context.getString(R.string.restore_guide_utils_text_4ae), previousName),
                        context.getString(R.string.restore_guide_utils_text_49b),
                        context.getString(R.string.restore_guide_utils_text_49c),
                        context.getString(R.string.restore_guide_utils_text_497)));
                break;
            case 3:
                confirmList = new ArrayList<>(Arrays.asList(
                        context.getString(R.string.restore_guide_utils_text_4ad),
                        context.getString(R.string.restore_guide_utils_text_49b),
                        context.getString(R.string.restore_guide_utils_text_49c),
                        context.getString(R.string.restore_guide_utils_text_497)));
                break;
            case 4:
                confirmList = new ArrayList<>(Arrays.asList(
                        context.getString(R.string.restore_guide_utils_text),
                        context.getString(R.string.restore_guide_utils_text_498),
                        context.getString(R.string.restore_guide_utils_text_49c),
                        context.getString(R.string.restore_guide_utils_text_497),
                        context.getString(R.string.restore_guide_utils_text_4a5)));
                break;
            default:
                throw new RuntimeException("Unknown ConfirmList ID.");
        }

        return confirmList;
    }

    /**
     * Analytics screen names for the same ids as buildConfirmList; the restore worker logs one
     * before showing each list.
     */
    public static String getConfirmGuideKey(int confirmId) {
        switch (confirmId) {
            case 0:
                return "NWRestoreGuideCheckItems1_1";
            case 1:
                return "NWRestoreGuideCheckItems1_2";
            case 2:
                return "NWRestoreGuideCheckItems2_1";
            case 3:
                return "NWRestoreGuideCheckItems2_2";
            case 4:
                return "NWRestoreGuideCheckItems3";
            default:
                throw new RuntimeException("Unknown ConfirmList ID.");
        }
    }

    /**
     * Returns false when no ConnectivityManager is available, even if NetworkState reports a
     * connection. Otherwise a true NetworkState flag wins before the active network is checked.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        if (NetworkState.instance.isConnected()) {
            return true;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns the name of the first peer whose address matches the printer's Wi-Fi Direct MAC,
     * ignoring case, and whose status is connected. A null printer, a missing peer list or no
     * match gives null.
     */
    public static String findP2pDeviceName(PrinterDevice printer) throws InterruptedException {
        if (printer == null) {
            return null;
        }
        List<WifiP2pDevice> peerList = P2pChannelHolder.instance.getPeers();
        if (peerList == null) {
            return null;
        }
        for (WifiP2pDevice p2pDevice : peerList) {
            if (p2pDevice.deviceAddress.equalsIgnoreCase(printer.getWfdMacAddress()) && p2pDevice.status == WifiP2pDevice.CONNECTED) {
                return p2pDevice.deviceName;
            }
        }
        return null;
    }

    /**
     * Maps the RSSI to levels 0 to 9 with calculateSignalLevel. When the manager or the connection
     * info is missing it returns 10, which lies outside that range.
     */
    public static int getWifiSignalLevel(@NonNull Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            return 10;
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 10;
        }
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10);
    }
}
