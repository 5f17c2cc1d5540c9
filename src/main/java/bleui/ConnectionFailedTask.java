package bleui;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleDirectConnectionFragment;

/**
 * The saved device was not found by the direct-connection screen's scan (main thread): the wait
 * view is hidden and the no-connection error is shown.
 */
public class ConnectionFailedTask implements Runnable {
    public final CNDEBleDirectConnectionFragment owner;

    public ConnectionFailedTask(CNDEBleDirectConnectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.settingViewWait(android.view.View.INVISIBLE);
        owner.showErrorDialog(35139859);
    }
}
