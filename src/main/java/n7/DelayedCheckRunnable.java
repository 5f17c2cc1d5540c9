package n7;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Runs 2 s after the sensitivity guide's scan for the nearest printer started, when the scan
 * takes no more printers to measure (main thread): if it is measuring none, no printer is near,
 * so the scan stops and the not-near alert is shown; otherwise the guide waits for the scan to
 * ask for the nearest one. The not-near alert is a guess: the tree does not say which alert.
 */
public class DelayedCheckRunnable implements Runnable {
    public final CNDEBleSensitivitySettingGuideFragment owner;

    public DelayedCheckRunnable(CNDEBleSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dataFragment instanceof CNDEBleLollipopDataFragment
                && ((CNDEBleLollipopDataFragment) owner.dataFragment).getNearbyDeviceList().isEmpty()) {
            owner.stopAllTimers();
            owner.showAlertDialog("SELECT_DEVICE_NOT_NEAR_ERROR_TAG", R.string.ms_DeviceNotNear,
                    R.string.gl_Ok, 0, true);
        }
    }
}
