package bleconnect;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleConnectingFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import m4.AdditionalUpdater;

/**
 * Hears the additional update of the device found by the BLE connecting screen: an update done
 * (0) or not needed (3) goes on with the device; else the additional-update error is shown,
 * whose dismissal goes on with the same device.
 */
public class AdditionalUpdateListener implements AdditionalUpdater.UpdateListener {

    private final CNDEBleConnectingFragment fragment;

    public AdditionalUpdateListener(CNDEBleConnectingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AdditionalUpdater updater, final CNMLDevice device, int scanResult, int printResult) {
        updater.listener = null;
        boolean updated = scanResult == 0 || scanResult == 3 || printResult == 0 || printResult == 3;
        if (updated) {
            fragment.setDeviceInfo(device);
            return;
        }
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showAlertDialog("SELECT_DEVICE_ADDITIONAL_ERROR_TAG",
                        jp.co.fenrovex.bsd.ad.pixmaprint.R.string.gl_AdditionalUpdateFailure,
                        jp.co.fenrovex.bsd.ad.pixmaprint.R.string.gl_Ok, 0, true);
            }
        });
    }
}
