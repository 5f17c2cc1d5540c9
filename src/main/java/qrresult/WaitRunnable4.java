package qrresult;

import android.net.wifi.WifiConfiguration;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode.CNDEQrCodeResultFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import wifisetup.WifiUtil;

/**
 * Before API 29, runs 500 ms after a QR code for another network was read on a folded screen:
 * lets screens switch again and joins the network of the prepared configuration.
 */
public class WaitRunnable4 implements Runnable {

    private final CNDEQrCodeResultFragment fragment;

    private final WifiConfiguration config;

    public WaitRunnable4(CNDEQrCodeResultFragment fragment, WifiConfiguration config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void run() {
        AppContextHolder.transitionEnabled = true;
        if (WifiUtil.getInstance().connect(AppContextHolder.context, config, fragment.isLanConnection, fragment, 60000)) {
            fragment.showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                    R.string.gl_WiFiConnectionInfoGetting, R.string.gl_Cancel, true);
        } else {
            fragment.showErrorDialog("QR_READ_RESULT_FAILED_TAG", fragment.getErrorMessageId());
        }
    }
}
