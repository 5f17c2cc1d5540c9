/*
 * Broadcast receiver that drives the Wi-Fi setup held in setupManager. Wi-Fi and network state
 * broadcasts refresh the change time and start a 3 s ConnectRetryTask timer and the connection
 * monitor if they are not running. They also ask the manager whether to notify the UI. A
 * Wi-Fi-enabled broadcast during WIFI_ENABLING moves setup to CONNECTING and may queue a
 * WifiEnableOperation, while the custom timeout broadcast ends setup and reports a timeout to the
 * listener.
 */
package wifisetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.KeyWifiListener;
import l7.ScreenRouter;
/**
 * Wi-Fi設定イベントの Broadcast 処理
 */
public final class WifiSetupReceiver extends BroadcastReceiver {
    /**
     * Must be set before broadcasts arrive; while it is null, every broadcast is ignored.
     */
    public WifiUtil setupManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (setupManager == null || context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        CNMLACmnLog.outObjectMethod(3, setupManager, "onReceive", "action = " + action);  // NON-NLS

        // The timeout action is handled on its own and skips all state-change handling.
        if (action.equals("cpb.jp.co.canon.android.cnml.wifi.WIFISETUP_TIMEOUT")) {
            onTimeout(context);
            return;
        }

        boolean sendResult;

        try {
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) // 以下のどれかであれば
                    || action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    || action.equals("cpb.jp.co.canon.android.cnml.wifi.WIFI_STATE_CHANGED_ACTION")
                    || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                if (setupManager.targetConfig != null && setupManager.listener != null) {
                    // The change time is kept only when it is already set and the custom
                    // state-change action arrives while the target SSID is connected; every other
                    // case stamps the current time.
                    if ((setupManager.lastChangeTime == 0)
                            || (!action.equals("cpb.jp.co.canon.android.cnml.wifi.WIFI_STATE_CHANGED_ACTION")
                            || !WifiUtil.isConnectedTo(setupManager.targetConfig.SSID))) {
                        setupManager.lastChangeTime = System.currentTimeMillis();
                    }
                    if (setupManager.retryTimer == null) { // モニタリング用のタイマーが停止中の場合
                        setupManager.stopRetryTimer(); // 念のため、モニタリング用のタイマーを停止する

                        // SSIDに接続されているかどうか定期的にモニタリングする（すでにモニタリング中の場合は新たに開始しない）
                        CNMLACmnLog.outObjectInfo(2, setupManager, "startConnectRetryTimer", "再接続タイマーの開始");  // NON-NLS
                        setupManager.retryTimer = new Timer();
                        // The first check runs at once and then every 3000 ms until the timer is
                        // stopped.
                        setupManager.retryTimer.schedule(
                                new ConnectRetryTask(setupManager),
                                0, 3000L);
                    }

                    if (setupManager.connectionMonitor == null) {
                        setupManager.startConnectMonitor(context);
                    }
                }
                // Only the four state actions can ask for a UI notification; any other action
                // leaves sendResult false.
                sendResult = setupManager.checkWifiState(context);
            }
            else {
                sendResult = false;
            }

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
                // Handled only while waiting for Wi-Fi to turn on: a reconnect only resumes
                // monitoring, otherwise the target network is joined by a queued
                // WifiEnableOperation.
                if (setupManager.setupState == WifiUtil.SetupState.WIFI_ENABLING) {
                    CNMLACmnLog.outObjectInfo(2, setupManager, "onReceive", "Wifi接続完了"); // NON-NLS
                    if (setupManager.reconnectNeeded) {
                        setupManager.setupState = WifiUtil.SetupState.CONNECTING;
                        if (setupManager.connectionMonitor == null) {
                            setupManager.startConnectMonitor(context);
                        }
                    } else if (setupManager.targetConfig != null) {
                        setupManager.setupState = WifiUtil.SetupState.CONNECTING;
                        // ネットワークを無効から有効に切り替える
                        WifiUtil.pendingOperation = new WifiEnableOperation(context, setupManager.targetConfig);
                        WifiUtil.enableOperation = CNMLOperationManager.addOperation("WifiEnableOperation", WifiUtil.pendingOperation); // NON-NLS
                    }
                }
            }

            if (sendResult) {
                setupManager.notifyUi();

                if (setupManager.uiCallback != null) {
                    boolean isConnected = setupManager.connected;
                    // Q is API 29, the level that WifiNetworkHelper requires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android Q 以上でネットワークが未登録の場合は Wi-Fi 接続を解除する
                        if (!WifiUtil.isNetworkRegistered()) {
                            Context appContext = MyApplication.getAppContext();
                            WifiNetworkHelper.disableWifiNetwork(appContext);
                        }
                    }
                    // The current fragment is expected to implement KeyWifiListener.
                    Fragment fragment = ScreenRouter.instance.currentFragment;
                    if (fragment != null) {
                        ((KeyWifiListener)fragment).onWifiStateChanged(isConnected);
                    }
                }
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    /**
     * セットアップのタイムアウト処理
     */
    private void onTimeout(Context context) {
        CNMLACmnLog.outObjectInfo(2, setupManager, "[WiFiSetup]notifyNetworkSetupTimeout", "mSetupState:" + setupManager.setupState);  // NON-NLS

        WifiUtil.stopWifiSetup(context);
        setupManager.finishSetup();
        setupManager.stopRetryTimer(); // リトライ用のタイマーを停止する

        if (setupManager.listener != null) {
            // The timeout kind is chosen from the state before it is set to TIMEOUT below:
            // WIFI_ENABLING gives TIMEOUT_WIFIENABLING, and any other state gives
            // TIMEOUT_CONNECTING.
            setupManager.listener.onSetupResult(setupManager.setupState == WifiUtil.SetupState.WIFI_ENABLING
                    ? UpdateStatus.TIMEOUT_WIFIENABLING
                    : UpdateStatus.TIMEOUT_CONNECTING);
            // Cleared so no further result reaches this listener through the field.
            setupManager.listener = null;
        }

        // TIMEOUT keeps WifiEnableOperation's closing failure report and CONNECTING switch from
        // running, and the null target makes ConnectRetryTask stop the timer and this receiver
        // skip retry setup.
        setupManager.setupState = WifiUtil.SetupState.TIMEOUT;
        setupManager.targetConfig = null;
    }
}
