/*
 * Chooses the next Wi-Fi step of the QR connection flow from the device's Wi-Fi state and the
 * fragment's fields. With Wi-Fi off, it calls WifiNetworkHelper.disableWifiNetwork, opens the
 * system Wi-Fi panel for a result with request code 900 and sets panelState to OPEN_PANEL. With
 * Wi-Fi on and the fragment reconnecting, it reports success or error from the current connection.
 * Otherwise it asks WifiNetworkHelper to join the SSID read from the QR code and shows a
 * cancellable connecting dialog.
 */
package app.qrcode;

import android.content.Intent;
import android.provider.Settings;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import wifisetup.UpdateStatus;
import wifisetup.WifiNetworkHelper;
import wifi.WifiChangeState;
import wifisetup.WifiUtil;

/**
 * Wi-Fi の状態を確認し、無効なら Wi-Fi パネルを開き、
 * 有効なら読み取った SSID への接続を要求する Runnable<br>
 *
 */
public final class WifiSettingsTask implements Runnable
{
    /**
     * 接続処理と結果通知に使用する DialogFragment2<br>
     */
    public final DialogFragment2 fragment;

    /**
     * コンストラクタ<br>
     *
     * @param f 接続処理と結果通知に使用する DialogFragment2
     */
    public WifiSettingsTask(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * Wi-Fi の状態に応じてパネル表示・接続結果通知・接続要求を行う<br>
     */
    @Override
    public void run()
    {
        boolean wifiEnabled = WifiUtil.isWifiEnabled();
        
        if ( !wifiEnabled ) {
            WifiNetworkHelper.disableWifiNetwork(MyApplication.getAppContext());
            Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
            fragment.startActivityForResult(intent, 900);
            fragment.panelState = WifiChangeState.OPEN_PANEL;
        } else {
            if ( fragment.reconnecting ) {
                // Reconnecting ignores the QR data entirely: the reported result depends only on
                // whether Wi-Fi is connected at this moment.
                fragment.onConnectionResult(WifiUtil.isWifiConnected(MyApplication.getAppContext())
                        ? UpdateStatus.SUCCESSFUL : UpdateStatus.ERROR );
            } else {
                final QrReadInfo info = fragment.qrInfo;
                final String ssid = info.ssid;
                final String key = info.password;
                
                // An empty or missing SSID shows the failure dialog and makes no connection
                // request. The password is passed on as read, with no check here.
                if ( CNMLJCmnUtil.isEmpty(ssid) ) {
                    fragment.showErrorDialog(
                            fragment.getFailedMessageId(),
                            "QR_READ_RESULT_FAILED_TAG");
                } else {
                    // 読み取った SSID へ接続
                    WifiNetworkHelper.connect(
                            MyApplication.getAppContext(), ssid, key,
                            fragment);
        
                    // The fragment itself is the connect callback. panelState moves to REQUEST
                    // before the connecting dialog opens.
                    fragment.panelState = WifiChangeState.REQUEST;
                
                    fragment.showMessageDialog(
                            R.string.common_ml_state_connecting,
                            R.string.common_ml_button_forced_cancel,
                            "QR_READ_RESULT_INFO_GETTING_TAG", true);
                }
            }
        }
    }
}
