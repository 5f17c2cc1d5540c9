package bleui;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleDirectConnectionFragment;

/**
 * The disconnect after a failed step could not be started (main thread): the step's status is
 * shown as the disconnect would have shown it.
 */
public class RetryRunnable implements Runnable {
    public final CNDEBleDirectConnectionFragment owner;

    public RetryRunnable(CNDEBleDirectConnectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showErrorDialog(owner.statusCode);
    }
}
