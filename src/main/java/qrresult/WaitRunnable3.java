package qrresult;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode.CNDEQrCodeResultFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Runs 500 ms after a QR code for the network already joined was read on a folded screen: lets
 * screens switch again and searches the printer at the QR code's address.
 */
public class WaitRunnable3 implements Runnable {

    private final CNDEQrCodeResultFragment fragment;

    public WaitRunnable3(CNDEQrCodeResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppContextHolder.transitionEnabled = true;
        if (fragment.startDeviceSearch()) {
            fragment.showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                    R.string.gl_DeviceInfoGetting, R.string.gl_Cancel, true);
        } else {
            fragment.showErrorDialog("QR_READ_RESULT_FAILED_TAG", R.string.ms_DeviceStatus_NoConnection);
        }
    }
}
