package wifisetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Reads the state of the phone's Wi-Fi: whether it is on and connected, the joined SSID and the
 * phone's address on it.
 */
public final class WifiUtil {

    public enum SetupState {
        NONE,
        WIFI_ENABLING,
        CONNECTING,
        FINISHED,
        TIMEOUT
    }

    /** The one switch manager; WifiEnableOperation reports through it. */
    @Nullable
    public static WifiUtil current;
    @Nullable
    public static WifiEnableOperation pendingOperation;
    @Nullable
    public static Future<?> enableOperation;

    public SetupState setupState = SetupState.NONE;
    public boolean connected;
    public boolean reconnectNeeded;
    @Nullable
    public WifiConfiguration targetConfig;
    @Nullable
    public WifiSetupListener listener;
    @Nullable
    public Timer retryTimer;
    @Nullable
    public Timer timeoutTimer;
    /** When the Wi-Fi state last changed (ms); 0 before the first broadcast. */
    public long lastChangeTime;
    /** Polls the connected state once a second while a setup runs. */
    @Nullable
    public Timer connectionMonitor;
    /** Told by notifyUi of each change of the connected state. */
    @Nullable
    public Runnable uiCallback;

    private WifiUtil() {
    }

    public static synchronized WifiUtil getInstance() {
        if (current == null) {
            current = new WifiUtil();
        }
        return current;
    }

    /**
     * Before API 29: switches the phone to the configured network, turning Wi-Fi on first when it
     * is off. The listener hears once: joined, failed, or timed out after timeoutMillis. False
     * when nothing could be started.
     */
    public synchronized boolean connect(@Nullable Context context, @Nullable WifiConfiguration config, boolean reconnect,
                                        @Nullable WifiSetupListener listener, long timeoutMillis) {
        WifiManager manager = getWifiManager();
        if (context == null || config == null || manager == null) {
            return false;
        }
        stopRetryTimer();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        targetConfig = config;
        this.listener = listener;
        reconnectNeeded = reconnect;
        connected = false;
        if (!manager.isWifiEnabled()) {
            setupState = SetupState.WIFI_ENABLING;
            if (!manager.setWifiEnabled(true)) {
                setupState = SetupState.NONE;
                this.listener = null;
                return false;
            }
        } else {
            setupState = SetupState.CONNECTING;
            pendingOperation = new WifiEnableOperation(context, config);
            enableOperation = CNMLOperationManager.addOperation("WifiEnableOperation", pendingOperation); // NON-NLS
        }
        retryTimer = new Timer();
        retryTimer.schedule(new ConnectRetryTask(this), 0, 3000L);
        final Timer timer = timeoutTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                WifiSetupListener pending;
                synchronized (WifiUtil.this) {
                    if (timeoutTimer != timer || setupState == SetupState.FINISHED) {
                        return;
                    }
                    stopRetryTimer();
                    timer.cancel();
                    timeoutTimer = null;
                    pending = WifiUtil.this.listener;
                    WifiUtil.this.listener = null;
                    UpdateStatus status = setupState == SetupState.WIFI_ENABLING
                            ? UpdateStatus.TIMEOUT_WIFIENABLING : UpdateStatus.TIMEOUT_CONNECTING;
                    setupState = SetupState.TIMEOUT;
                    targetConfig = null;
                    if (pending != null) {
                        pending.onSetupResult(status);
                    }
                }
            }
        }, timeoutMillis);
        return true;
    }

    public synchronized void stopRetryTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    public synchronized void startConnectMonitor(@Nullable final Context context) {
        if (connectionMonitor != null) {
            connectionMonitor.cancel();
        }
        connectionMonitor = new Timer();
        connectionMonitor.schedule(new TimerTask() {
            @Override
            public void run() {
                if (checkWifiState(context)) {
                    notifyUi();
                }
            }
        }, 1000L, 1000L);
    }

    /** True when the connected state changed since the last check. */
    public synchronized boolean checkWifiState(@Nullable Context context) {
        boolean now = isWifiConnected(context);
        if (now == connected) {
            return false;
        }
        connected = now;
        return true;
    }

    public void notifyUi() {
        Runnable callback = uiCallback;
        if (callback != null) {
            callback.run();
        }
    }

    /** From API 29: whether the network requested through WifiNetworkHelper is joined. */
    public static boolean isNetworkRegistered() {
        return app.network.NetworkRouter.processNetwork != null;
    }

    /** Cancels the pending enable operation and stops the connection monitor. */
    public static void stopWifiSetup(@Nullable Context context) {
        if (pendingOperation != null) {
            pendingOperation.setCancelFlagTrue();
        }
        WifiUtil manager = current;
        if (manager != null) {
            synchronized (manager) {
                if (manager.connectionMonitor != null) {
                    manager.connectionMonitor.cancel();
                    manager.connectionMonitor = null;
                }
            }
        }
    }

    public synchronized void finishSetup() {
        setupState = SetupState.FINISHED;
        connected = targetConfig != null && isConnectedTo(targetConfig.SSID);
        if (connectionMonitor != null) {
            connectionMonitor.cancel();
            connectionMonitor = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /** Reports once: SUCCESSFUL when the phone is on the target network, else ERROR. */
    public void notifyResult(@Nullable Context context) {
        WifiSetupListener pending;
        UpdateStatus status;
        synchronized (this) {
            stopRetryTimer();
            finishSetup();
            pending = listener;
            listener = null;
            status = connected ? UpdateStatus.SUCCESSFUL : UpdateStatus.ERROR;
        }
        if (pending != null) {
            pending.onSetupResult(status);
        }
    }

    /** The saved configuration of the joined network, or null. */
    @Nullable
    public static WifiConfiguration getCurrentConfig(@Nullable Context context) {
        return findConfig(getSsid());
    }

    /** Joins the saved network with this SSID, leaving the others enabled. */
    public static boolean selectNetwork(@Nullable String ssid) {
        WifiManager manager = getWifiManager();
        WifiConfiguration config = findConfig(ssid);
        return manager != null && config != null && manager.enableNetwork(config.networkId, true);
    }

    public static boolean isConnectedTo(@Nullable String ssid) {
        String current = getSsid();
        return ssid != null && current != null && current.equals(ssid.replace("\"", ""));
    }

    @Nullable
    static WifiConfiguration findConfig(@Nullable String ssid) {
        WifiManager manager = getWifiManager();
        List<WifiConfiguration> configs = ssid == null || manager == null ? null : manager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && config.SSID.replace("\"", "").equals(ssid.replace("\"", ""))) {
                    return config;
                }
            }
        }
        return null;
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

    /** Drops a pending reconnect and, from API 29, releases the requested network. */
    public static void restore(@Nullable Context context) {
        DeviceStore.getInstance().callback = null;
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            WifiNetworkHelper.disableWifiNetwork(context);
        }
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

    /** Before API 29: turns the phone's Wi-Fi on. */
    @SuppressWarnings("deprecation")
    public static void enableWifi() {
        WifiManager manager = getWifiManager();
        if (manager != null) {
            manager.setWifiEnabled(true);
        }
    }

    /** Before API 29: turns the phone's Wi-Fi off. */
    @SuppressWarnings("deprecation")
    public static void disableWifi() {
        WifiManager manager = getWifiManager();
        if (manager != null) {
            manager.setWifiEnabled(false);
        }
    }
}
