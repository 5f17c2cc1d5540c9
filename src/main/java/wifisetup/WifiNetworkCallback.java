/*
 * Callback for the Wi-Fi network request made by WifiNetworkHelper. When the requested network
 * appears, it binds the whole process to it, records it in NetworkRouter, checks that the joined
 * SSID is the requested one and waits for a usable IPv4 link. It then reports success or error
 * once to the pending listener. Losing the network clears the record and the binding, and an
 * unavailable request reports an error; the remaining overrides only log and delegate.
 */
package wifisetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import app.network.NetworkRouter;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Kept from construction so onLost can clear the process binding through the same manager.
     */
    public final ConnectivityManager connectivityManager;

    public WifiNetworkCallback(ConnectivityManager cm) {
        connectivityManager = cm;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onAvailable()"); // NON-NLS
        super.onAvailable(network);
        NetworkRouter.processNetwork = network;
        // After binding, this process's sockets use this network, even though it was requested
        // without the internet capability.
        connectivityManager.bindProcessToNetwork(network);

        UpdateStatus status = UpdateStatus.SUCCESSFUL;
        String current = WifiUtil.getCurrentSsid();

        // An empty current SSID, or one differing from the requested SSID, fails at once without
        // waiting; for example, requesting Office while connected to Home gives ERROR.
        if (current.isEmpty() || !current.equals(WifiNetworkHelper.requestedSsid)) {
            status = UpdateStatus.ERROR;
        }
        else {
            // This wait blocks the thread delivering this callback for up to about 30 s.
            long startTime = System.currentTimeMillis();
            boolean ready = false;
            Context ctx;
            // Polls once a second until Wi-Fi is enabled, has a non-zero IPv4 address and
            // isWifiConnected passes; stops after 30 s, or after one pass when no context is
            // available.
            do {
                // The context is fetched anew on each pass, and a null one ends the loop after
                // that pass.
                ctx = CNMLManager.getContext();
                WifiManager wm = WifiUtil.getWifiManager();
                if (wm != null && wm.isWifiEnabled()) {
                    WifiInfo info = wm.getConnectionInfo();
                    if (info != null && info.getIpAddress() != 0 && WifiUtil.isWifiConnected(ctx)) {
                        ready = true;
                        break;
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // NOOP
                }
            } while (ctx != null && System.currentTimeMillis() - startTime < 30 * 1000L);

            // コンテキストが取得できない場合、またはタイムアウトした場合はエラー
            if (!ready) {
                status = UpdateStatus.ERROR;
            }
        }

        // ネットワーク接続完了（WiFi接続完了も含む）を通知する
        if (WifiNetworkHelper.pendingListener != null) {
            WifiNetworkHelper.pendingListener.onSetupResult(status);
            WifiNetworkHelper.pendingListener = null;
        }
    }

    /**
     * This and the next three overrides only log before delegating to the base class.
     */
    @Override
    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onBlockedStatusChanged()"); // NON-NLS
        super.onBlockedStatusChanged(network, blocked);
    }

    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onCapabilitiesChanged()"); // NON-NLS
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onLinkPropertiesChanged()"); // NON-NLS
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(@NonNull Network network, int maxMsToLive) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onLosing()"); // NON-NLS
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(@NonNull Network network) {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(), // NON-NLS
                "NetworkCallback", "onLost()"); // NON-NLS
        super.onLost(network);
        // The router's network record is cleared for any lost network, not only for the one it
        // holds.
        NetworkRouter.processNetwork = null;
        // Only the binding to the lost network is dropped; a binding made elsewhere stays.
        if (network.equals(connectivityManager.getBoundNetworkForProcess())) {
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    @Override
    public void onUnavailable() {
        CNMLACmnLog.outStaticInfo(2, WifiNetworkHelper.class.getName(),
                "NetworkCallback", "onUnavailable()"); // NON-NLS
        super.onUnavailable();

        // ネットワーク接続失敗を通知する
        if (WifiNetworkHelper.pendingListener != null) {
            WifiNetworkHelper.pendingListener.onSetupResult(UpdateStatus.ERROR);
            WifiNetworkHelper.pendingListener = null;
        }
    }
}
