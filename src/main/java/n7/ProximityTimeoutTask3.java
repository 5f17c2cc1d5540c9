package n7;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleLoginSensitivitySettingGuideFragment;

/**
 * The selected device did not come near within the login sensitivity guide's wait: unless it was
 * received meanwhile, the scan stops and the guide ends as ConnectionFailedTask2 ends it.
 */
public class ProximityTimeoutTask3 extends TimerTask {
    public final CNDEBleLoginSensitivitySettingGuideFragment owner;

    public ProximityTimeoutTask3(CNDEBleLoginSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            if (owner.connected) {
                return;
            }
        }
        owner.abortLogin();
        owner.handler.post(new ConnectionFailedTask2(owner));
    }
}
