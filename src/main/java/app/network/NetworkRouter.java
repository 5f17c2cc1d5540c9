/*
 * Decides which network the process uses when finding and talking to printers. The two
 * setFindInterfaceMode methods tell the print library to search over Wi-Fi Direct, using the
 * interface name from NetworkState, or over plain Wi-Fi. They then switch the process binding to
 * match: Wi-Fi Direct unbinds to the system default, and plain Wi-Fi binds to a requested Wi-Fi
 * network. The static networkMode records the current binding, so a switch runs only when the mode
 * differs. networkCallback keeps the pending Wi-Fi request across calls, and
 * setSystemDefaultNetwork refreshes cellularConnected through checkCellular.
 */
package app.network;

import device.PrinterDevice;
import app.wifidirect.NetworkState;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class NetworkRouter {
    @NonNull
    public static final NetworkRouter INSTANCE = new NetworkRouter();
    // 1: Wi-Fi をプロセスのデフォルトに設定中、-1: システムのデフォルトを使用中
    public static int networkMode = 1;
    /**
     * Written only by checkCellular, which resets it to false first and sets it true only for an
     * available active mobile network.
     */
    public static boolean cellularConnected = false;
    /**
     * On Android Q and later, a non-null value is bound directly by setProcessDefaultNetwork
     * instead of requesting a new Wi-Fi network; this class only reads it.
     */
    public static Network processNetwork;
    /**
     * The pending Wi-Fi network request. Both binding methods unregister and clear it before
     * replacing or dropping it, so at most one stays registered through them.
     */
    @Nullable
    public static NetworkBindCallback networkCallback;

    /**
     * FindInterfaceModeを設定
     */
    public final void setFindInterfaceMode() {
        // Decides by the live Wi-Fi Direct connection state, whereas setFindInterfaceModeForDevice
        // decides by the default device's connection type.
        final NetworkState state = NetworkState.INSTANCE;
        if (state.isWifiDirectConnected()) {
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI_DIRECT);
            final String interfaceName;
            // Holds the NetworkState lock only for the read, so the print library call below runs
            // without it.
            synchronized (state) {
                interfaceName = state.interfaceName;
            }
            CNMLPrintLibrary.setWifiDirectInterfaceName(interfaceName);
            // Unbinds only when not already on the system default (-1), which avoids a repeated
            // unregister and rebind.
            if (networkMode != -1) {
                setSystemDefaultNetwork();
            }
        } else {
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI);
            // Rebinds to Wi-Fi only when the system default is in use; with mode 1 the existing
            // binding or pending request is kept.
            if (networkMode == -1) {
                setWiFiDefaultNetwork();
            }
        }
    }

    /**
     * デフォルトデバイスに応じてFindInterfaceModeを設定
     */
    public final void setFindInterfaceModeForDevice() {
        final CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        // A null default device also fails instanceof, so both a missing device and a
        // non-PrinterDevice fall back to plain Wi-Fi search.
        if (!(defaultDevice instanceof PrinterDevice)) {
            // 未設定時の対応
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI);
            if (networkMode == -1) {
                setWiFiDefaultNetwork();
            }
            return;
        }
        final PrinterDevice printerDevice = (PrinterDevice) defaultDevice;
        if (printerDevice.isWifiDirectConnection()) {
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI_DIRECT);
            final NetworkState state = NetworkState.INSTANCE;
            final String interfaceName;
            synchronized (state) {
                interfaceName = state.interfaceName;
            }
            CNMLPrintLibrary.setWifiDirectInterfaceName(interfaceName);
            if (networkMode != -1) {
                setSystemDefaultNetwork();
            }
        } else {
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI);
            if (networkMode == -1) {
                setWiFiDefaultNetwork();
            }
        }
    }

    /**
     * モバイルデータ通信で接続されているかを確認
     */
    public final void checkCellular() {
        // Reset first, so every early return below leaves the flag false.
        cellularConnected = false;
        final Context context = MyApplication.getAppContext();
        if (context == null) {
            return;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                CNMLACmnLog.outObjectInfo(2, this, "checkCellular", "NetworkType：" + networkInfo.getType());
                // Example: an active mobile network reporting isAvailable true sets the flag,
                // while Wi-Fi or an unavailable mobile network leaves it false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isAvailable()) {
                    cellularConnected = true;
                }
            }
        }
    }

    /**
     * Wi-Fiネットワークをアプリのデフォルトとする
     */
    public final void setProcessDefaultNetwork() {
        // 1 is NetworkCapabilities.TRANSPORT_WIFI, which is used for the network request below.
        int transportType = 1;
        CNMLACmnLog.outObjectInfo(3, this, "setProcessDefaultNetwork", "transportType = " + transportType);

        final Context context = MyApplication.getAppContext();
        if (context == null) {
            return;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Mode becomes 1 before any binding happens, so callers treat Wi-Fi as chosen even while
        // the request below is still pending.
        networkMode = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q 以上（API Lv.29以上）
            // Process デフォルトのネットワークを設定
            if (processNetwork != null) {
                // processNetwork がNULLの場合は後続の非同期で Wi-Fi ネットワーク取得後に処理
                connectivityManager.bindProcessToNetwork(processNetwork);
                return;
            }
        }
        // Drops any earlier request so a new callback never stacks on an old one.
        if ((MyApplication.getAppContext() != null)) {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
        // Wi-Fi ネットワーク取得後に処理の続きを行う
        final NetworkRequest.Builder networkBuilder = new NetworkRequest.Builder();
        networkBuilder.addTransportType(transportType);
        networkBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Kept in the static field so a later call to either binding method can unregister it.
        networkCallback = new NetworkBindCallback(connectivityManager);
        connectivityManager.requestNetwork(networkBuilder.build(), networkCallback);
    }

    /**
     * システムデフォルトのネットワークに戻す
     */
    public final void setSystemDefaultNetwork() {
        // Any failure is logged and swallowed, so callers never get an exception from the switch.
        try {
            final Context context = MyApplication.getAppContext();
            if (context == null) {
                return;
            }
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            CNMLACmnLog.outObjectInfo(3, this, "setSystemDefaultNetwork", "システムのネットワーク設定優先");
            if (MyApplication.getAppContext() != null) {

                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            }
            // Mode is set to -1, then binding null clears the process binding so traffic follows
            // the system default network.
            networkMode = -1;
            connectivityManager.bindProcessToNetwork(null);
            // Re-checks mobile data, since traffic may now go over the cellular default.
            checkCellular();
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }
    }

    /**
     * Wi-FiネットワークをProcessデフォルトに設定する。
     */
    public final void setWiFiDefaultNetwork() {
        final String name = "setWiFiDefaultNetwork";
        final String data = "Wi-Fi優先";
        try {
            CNMLACmnLog.outObjectInfo(3, this, name, data);

            // Adds a log line and catches any Throwable raised while switching to Wi-Fi.
            setProcessDefaultNetwork();

        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        }
    }
}
