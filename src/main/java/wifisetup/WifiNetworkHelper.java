/*
 * Connects to and releases a specific Wi-Fi network on API 29 and later through
 * ConnectivityManager network requests. connect stores the requested SSID and listener in static
 * fields that WifiNetworkCallback reads and clears when reporting, and keeps one shared callback.
 * disableWifiNetwork unregisters that callback and drops the process binding.
 */
package wifisetup;

import app.network.NetworkRouter;
import app.printer3.ApiCompatUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.WifiSpecifierSsid;
import androidx.appcompat.widget.WifiSpecifierPassphrase;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Android 10 以降の Wi-Fi 接続/切断処理
 */
@RequiresApi(api = 29)
public final class WifiNetworkHelper {

    @Nullable public static WifiNetworkCallback networkCallback;

    @Nullable public static String requestedSsid;
    /**
     * A new connect call replaces any listener still waiting, and the replaced one receives no
     * result.
     */
    @Nullable public static WifiSetupListener pendingListener;

    public static void connect(@NonNull Context context, @NonNull String ssid, @Nullable String passwd, @Nullable WifiSetupListener listener) {
        requestedSsid = ssid;
        pendingListener = listener;

        WifiNetworkSpecifier.Builder specBuilder = ApiCompatUtils.newWifiSpecifierBuilder();
        WifiSpecifierSsid.setSsid(specBuilder, ssid);
        // With no passphrase, the request names an open network.
        if (!CNMLJCmnUtil.isEmpty(passwd)) {
            WifiSpecifierPassphrase.setWpa2Passphrase(specBuilder, passwd);
        }
        WifiNetworkSpecifier specifier = specBuilder.build();

        // The INTERNET capability is removed so that a network without internet access can still
        // satisfy the request.
        NetworkRequest req = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // A callback can be registered only once, so the existing one is unregistered before
            // it is reused for the new request.
            if (networkCallback == null) {
                networkCallback = new WifiNetworkCallback(cm);
            } else {
                cm.unregisterNetworkCallback(networkCallback);
            }
            // If nothing matches within 60000 ms, the callback's onUnavailable reports an error.
            cm.requestNetwork(req, networkCallback, 60000);
        }
    }

    public static boolean disableWifiNetwork(@Nullable Context context) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "disableWifiNetwork", "Wi-Fi切断"); // NON-NLS
        if (context == null) {
            return false;
        }

        boolean result = false;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (WifiNetworkHelper.networkCallback != null) {
                cm.unregisterNetworkCallback(WifiNetworkHelper.networkCallback);
                WifiNetworkHelper.networkCallback = null;
                // No onLost follows an unregister, so the released network's binding is dropped here.
                if (NetworkRouter.processNetwork != null && NetworkRouter.processNetwork.equals(cm.getBoundNetworkForProcess())) {
                    cm.bindProcessToNetwork(null);
                }
                NetworkRouter.processNetwork = null;
                result = true;
            }
        }
        // True only when a callback was held and has now been released; false for a null context
        // or when no callback was held.
        return result;
    }
}
