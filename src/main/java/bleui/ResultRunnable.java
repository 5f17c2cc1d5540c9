package bleui;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleDirectConnectionFragment;

/**
 * Shows the direct-connection screen's error for a result code (main thread).
 */
public class ResultRunnable implements Runnable {
    public final CNDEBleDirectConnectionFragment owner;
    public final int status;

    public ResultRunnable(CNDEBleDirectConnectionFragment owner, int status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        owner.showErrorDialog(status);
    }
}
