package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Wi-Fi状態変化の Broadcast を受けて WifiMonitor の状態を更新する
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public final WifiMonitor monitor;

    public WifiStateReceiver(WifiMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (monitor == null || context == null || intent == null) {
            return;
        }
        CNMLACmnLog.outObjectMethod(3, monitor, "onReceive", "action = " + intent.getAction());
        WifiManager manager = WifiMonitor.getWifiManager();
        monitor.wifiConnected = manager != null && manager.isWifiEnabled()
                && WifiMonitor.isNetworkConnected(context);
        monitor.apEnabled = WifiMonitor.isApEnabled(manager);
    }
}
