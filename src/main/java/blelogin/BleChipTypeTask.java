package blelogin;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;

/**
 * Shows the stored advertise chip type in the login screen's debug line (main thread).
 */
public class BleChipTypeTask implements Runnable {
    public final CNDEBLELoginFragment owner;
    public final String chipType;

    public BleChipTypeTask(CNDEBLELoginFragment owner, String chipType) {
        this.owner = owner;
        this.chipType = chipType;
    }

    @Override
    public void run() {
        if (owner.debugLogText != null) {
            owner.debugLogText.setText(chipType);
        }
    }
}
