package n7;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleLoginSensitivitySettingGuideFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The selected device came near the login sensitivity guide (main thread): the progress closes
 * and the success alert is shown; its dismissal returns to the main screen.
 */
public class DeviceReceivedTask implements Runnable {
    public final CNDEBleLoginSensitivitySettingGuideFragment owner;
    public final CNMLDevice device;

    public DeviceReceivedTask(CNDEBleLoginSensitivitySettingGuideFragment owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        owner.closeProgress();
        owner.showAlertDialog("SELECT_DEVICE_BLE_SENSITIVITY_SETTING_SUCCESS",
                R.string.ms_BLEAdjustRSSISuccess, R.string.gl_Ok, 0, true);
    }
}
