package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import wifisetup.WifiSetupReceiver;
import wifisetup.WifiUtil;

/**
 * Wi-Fi状態変化の Broadcast を受けて WifiMonitor の状態を更新し、Wi-Fi設定の受信処理へ渡す
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public final WifiMonitor monitor;
    /** Hands each broadcast on to the Wi-Fi setup, which tells the shown screen when the connection changes. */
    public final WifiSetupReceiver setupReceiver = new WifiSetupReceiver();

    public WifiStateReceiver(WifiMonitor monitor) {
        this.monitor = monitor;
        WifiUtil setup = setupReceiver.setupManager = WifiUtil.getInstance();
        // Each change of the connection that the setup sees is this monitor's too.
        setup.uiCallback = () -> monitor.wifiConnected = setup.connected;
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
        setupReceiver.onReceive(context, intent);
    }
}
