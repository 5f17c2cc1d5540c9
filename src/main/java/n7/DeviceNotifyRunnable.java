package n7;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;

/**
 * The sensitivity guide's scan failed (main thread): the progress closes and the no-connection
 * alert is shown, as when the scan cannot start.
 */
public class DeviceNotifyRunnable implements Runnable {
    public final CNDEBleSensitivitySettingGuideFragment owner;

    public DeviceNotifyRunnable(CNDEBleSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissProgressDialog();
        owner.showErrorDialog(35139859);
    }
}
