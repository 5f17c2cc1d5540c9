package qrresult;

import android.content.Intent;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode.CNDEQrCodeResultFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import wifi.WifiChangeState;
import wifisetup.UpdateStatus;
import wifisetup.WifiNetworkHelper;
import wifisetup.WifiUtil;

/**
 * From API 29, runs 500 ms after a QR code for another network was read on a folded screen: lets
 * screens switch again, then opens the Wi-Fi panel when Wi-Fi is off, goes on at once over the LAN,
 * or requests the QR code's network.
 */
public class WaitRunnable2 implements Runnable {

    private final CNDEQrCodeResultFragment fragment;

    public WaitRunnable2(CNDEQrCodeResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppContextHolder.transitionEnabled = true;
        if (!WifiUtil.isWifiEnabled()) {
            WifiNetworkHelper.disableWifiNetwork(AppContextHolder.context);
            fragment.startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
            fragment.mChangingSsidFlag = WifiChangeState.OPEN_PANEL;
        } else if (fragment.isLanConnection) {
            fragment.onSetupResult(WifiUtil.isWifiConnected(AppContextHolder.context)
                    ? UpdateStatus.SUCCESSFUL : UpdateStatus.ERROR);
        } else if (fragment.qrInfo != null && !CNMLJCmnUtil.isEmpty(fragment.qrInfo.ssid)) {
            WifiNetworkHelper.connect(AppContextHolder.context, fragment.qrInfo.ssid, fragment.qrInfo.password, fragment);
            fragment.mChangingSsidFlag = WifiChangeState.REQUEST;
            fragment.showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                    R.string.gl_WiFiConnectionInfoGetting, R.string.gl_Cancel, true);
        } else {
            fragment.showErrorDialog("QR_READ_RESULT_FAILED_TAG", fragment.getErrorMessageId());
        }
    }
}
