package qrresult;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode.CNDEQrCodeResultFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import m4.AdditionalUpdater;

/**
 * Hears the additional update of the printer a QR code led to: an update done (0) or not needed
 * (3) connects the printer; else the failure is shown, whose dismissal still connects it.
 */
public class QrAdditionalListener implements AdditionalUpdater.UpdateListener {

    private final CNDEQrCodeResultFragment fragment;

    public QrAdditionalListener(CNDEQrCodeResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AdditionalUpdater updater, CNMLDevice device, int scanResult, int printResult) {
        updater.listener = null;
        if (scanResult == 0 || scanResult == 3 || printResult == 0 || printResult == 3) {
            fragment.connectToDevice(device);
            return;
        }
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showErrorDialog("QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG",
                        R.string.gl_AdditionalUpdateFailure);
            }
        });
    }
}
