package bleui;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleDirectConnectionFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;

/**
 * The saved device did not come near within the direct-connection screen's wait: unless it was
 * found meanwhile, the scan stops and the screen ends as ConnectionFailedTask ends it.
 */
public class ProximityTimeoutTask2 extends TimerTask {
    public final CNDEBleDirectConnectionFragment owner;

    public ProximityTimeoutTask2(CNDEBleDirectConnectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            if (owner.isConnected) {
                return;
            }
        }
        if (owner.dataFragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) owner.dataFragment).stopScanDevices();
        }
        owner.handler.post(new ConnectionFailedTask(owner));
    }
}
