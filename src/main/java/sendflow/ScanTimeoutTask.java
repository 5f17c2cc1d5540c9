package sendflow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import bledevice.BleDevice;
import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress.CNDEProvideAddressFragment;

/**
 * Watches the device scan that the send button started (every 500 ms on the timer's thread).
 * The first printer that the scan finds near goes on to the send; when none is near by endTime,
 * the scan stops and the printer is looked for by QR code (QrCodeRunnable).
 */
public final class ScanTimeoutTask extends TimerTask {
    public final CNDEProvideAddressFragment owner;

    /** When the scan gives up (System.currentTimeMillis). */
    public final long endTime;

    public ScanTimeoutTask(CNDEProvideAddressFragment owner, long endTime) {
        this.owner = owner;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        CNMLBaseDataFragment fragment = owner.dataFragment;
        List<BleDevice> near = new ArrayList<>();
        if (fragment instanceof CNDEBleLollipopDataFragment) {
            CNDEBleLollipopDataFragment dataFragment = (CNDEBleLollipopDataFragment) fragment;
            synchronized (dataFragment.nearDevices) {
                near.addAll(dataFragment.nearDevices);
            }
        }
        if (near.isEmpty() && System.currentTimeMillis() < endTime) {
            // Still scanning.
            return;
        }
        owner.cancelTimer();
        if (fragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) fragment).stopScanDevices();
        }
        if (!near.isEmpty()) {
            BleDevice found = near.get(0);
            owner.device = found;
            owner.mainHandler.post(new StartSendRunnable(owner, found));
        } else {
            owner.mainHandler.post(new QrCodeRunnable(owner));
        }
    }
}
