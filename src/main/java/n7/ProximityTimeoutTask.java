package n7;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;

/**
 * The selected device did not come near within the sensitivity guide's wait: unless it was
 * received meanwhile, the timers and the scan stop, the progress closes and the no-connection
 * alert is shown (main thread).
 */
public class ProximityTimeoutTask extends TimerTask {
    public final CNDEBleSensitivitySettingGuideFragment owner;

    public ProximityTimeoutTask(CNDEBleSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            if (owner.isDeviceConnected) {
                return;
            }
        }
        owner.stopAllTimers();
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                owner.dismissProgressDialog();
                owner.showErrorDialog(35139859);
            }
        });
    }
}
