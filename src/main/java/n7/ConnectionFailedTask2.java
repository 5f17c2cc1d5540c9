package n7;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleLoginSensitivitySettingGuideFragment;

/**
 * The selected device was not found by the login sensitivity guide's scan (main thread): the
 * progress closes and the no-connection alert is shown.
 */
public class ConnectionFailedTask2 implements Runnable {
    public final CNDEBleLoginSensitivitySettingGuideFragment owner;

    public ConnectionFailedTask2(CNDEBleLoginSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.closeProgress();
        owner.showNoConnectionError();
    }
}
