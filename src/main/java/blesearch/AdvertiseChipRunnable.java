package blesearch;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLESearchFragment;

/**
 * Shows the stored advertise chip type in the search screen's debug line (main thread).
 */
public class AdvertiseChipRunnable implements Runnable {
    public final CNDEBLESearchFragment owner;
    public final String chipType;

    public AdvertiseChipRunnable(CNDEBLESearchFragment owner, String chipType) {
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
