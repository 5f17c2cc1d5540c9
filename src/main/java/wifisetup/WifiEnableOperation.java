/*
 * Background operation that joins the setup target network through WifiManager. When Wi-Fi is on,
 * it reuses an existing connection to the same SSID; otherwise it updates the matching saved
 * network, or adds a new one, and selects it. SSIDs are always compared with double quotes
 * stripped. Afterwards it notifies the setup manager on failure, or moves the manager to
 * CONNECTING so later connection checks can confirm the link. Neither happens if the setup has
 * already finished or timed out, or if this operation was canceled.
 */
package wifisetup;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Wi-Fi 接続/切り替えのオペレーションエンジン
 */
public final class WifiEnableOperation extends CNMLOperation {
    public final Context context;
    /**
     * Its networkId is overwritten with the id of the matching current or saved network before
     * use.
     */
    public final WifiConfiguration config;

    public WifiEnableOperation(Context context, WifiConfiguration config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        // Without a setup manager instance the operation ends with no result reported.
        final WifiUtil current = WifiUtil.getInstance();
        if (current == null) {
            return;
        }

        boolean success = false;
        if (context != null && config != null) {
            // Wi-Fi管理クラスを取得できた場合
            WifiManager wm = WifiUtil.getWifiManager();
            if (wm != null && wm.isWifiEnabled()) {
                // 既に対象のSSIDに接続されている場合
                final WifiConfiguration currentConfig = WifiUtil.getCurrentConfig(context);
                // For example, a current SSID of "Office" with quotes matches a target of Office
                // without them; a null SSID on either side never matches.
                if (currentConfig != null && currentConfig.SSID != null && config.SSID != null && currentConfig.SSID.replace("\"", "").equals(config.SSID.replace("\"", ""))) {  // NON-NLS
                    // 接続済みの情報を構成する
                    config.networkId = currentConfig.networkId;
                    success = true;
                    CNMLACmnLog.outStaticInfo(2, WifiUtil.class.getName(), "registerWifiNetwork", "Wi-Fi切り替えの完了通知（切り替え不要）");  // NON-NLS
                    // 完了を通知する
                    WifiUtil.current.notifyResult(context);
                } else if (WifiUtil.pendingOperation == null || !WifiUtil.pendingOperation.isCanceled()) {
                    // キャンセルされていない場合

                    // 既存のSSID情報と比較する
                    WifiConfiguration existingConfig = null;
                    if (!CNMLJCmnUtil.isEmpty(config.SSID)) {
                        // ダブルクォートを除いて比較する
                        String targetSsid = config.SSID.replace("\"", "");  // NON-NLS
                        // Only saved networks are searched, and the first one whose unquoted SSID
                        // matches wins.
                        List<WifiConfiguration> configureNetworks = wm.getConfiguredNetworks();
                        if (configureNetworks != null) {
                            for (WifiConfiguration target : configureNetworks) {
                                if (target.SSID != null && target.SSID.replace("\"", "").equals(targetSsid)) {  // NON-NLS
                                    existingConfig = target;
                                    break;
                                }
                            }
                        }
                    }

                    if (existingConfig != null) {
                        // 存在する場合は更新する
                        config.networkId = existingConfig.networkId;
                        // config carries the saved networkId, so the existing entry is overwritten
                        // in place. A network saved by another app refuses the update (-1) but can
                        // still be joined with its saved settings; success follows the selection.
                        wm.updateNetwork(config);
                        success = WifiUtil.selectNetwork(config.SSID);
                    } else {
                        CNMLACmnLog.outStaticInfo(2, WifiUtil.class.getName(), "registerWifiNetwork", "接続するSSIDの追加");  // NON-NLS

                        // SSIDを追加する
                        int networkId = wm.addNetwork(config);
                        // addNetwork returns -1 on failure; unlike the update branch, success here
                        // does not depend on the result of selecting the network.
                        if (networkId != -1) {
                            WifiUtil.selectNetwork(config.SSID);
                            success = true;
                        }
                    }
                }
            }
        }
        // A canceled operation returns without reporting or changing the setup state, even if a
        // network was already added or updated.
        if (isCanceled()) {
            // キャンセルされた
            return;
        }

        // 通信開始に失敗した場合
        if (!success && current.setupState != WifiUtil.SetupState.FINISHED && current.setupState != WifiUtil.SetupState.TIMEOUT) {
            CNMLACmnLog.outObjectInfo(2, this, "CNMLWifiEnableOperation-run", "完了通知（失敗）"); // NON-NLS

            // 失敗の完了通知
            current.notifyResult(context);
        } else if (!current.connected && current.setupState != WifiUtil.SetupState.FINISHED && current.setupState != WifiUtil.SetupState.TIMEOUT) {
            CNMLACmnLog.outObjectInfo(2, this, "CNMLWifiEnableOperation-run", "WIFI_MANAGER_SETUP_STATE.CONNECTING");  // NON-NLS

            // 接続完了待ち状態へ移行する
            current.setupState = WifiUtil.SetupState.CONNECTING;
        }
    }
}
