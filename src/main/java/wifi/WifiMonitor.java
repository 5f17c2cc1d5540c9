package wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Wi-Fiの接続状態とアクセスポイント（テザリング）状態の監視
 */
public final class WifiMonitor {
    private static WifiMonitor instance = null;

    /** Wi-Fiに接続中か */
    public boolean wifiConnected = false;
    /** アクセスポイントが有効か */
    public boolean apEnabled = false;
    /** 状態変化の受信 */
    public WifiStateReceiver receiver = null;
    /** 監視先 */
    public WifiStateListener listener = null;

    public static synchronized WifiMonitor getInstance() {
        if (instance == null) {
            instance = new WifiMonitor();
        }
        return instance;
    }

    @Nullable
    public static WifiManager getWifiManager() {
        Context context = CNMLManager.getContext();
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fiのネットワークに接続中か */
    public static boolean isNetworkConnected(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** アクセスポイントが有効か（非公開APIのため取得できない場合はfalse） */
    public static boolean isApEnabled(@Nullable WifiManager manager) {
        if (manager == null) {
            return false;
        }
        try {
            return (Boolean) manager.getClass().getMethod("isWifiApEnabled").invoke(manager);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
            return false;
        }
    }
}
