package blelogin;

import java.util.ArrayList;
import java.util.TimerTask;

import bledevice.BleDevice;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;

/**
 * Every refresh of a running login search lists, on the main thread, the devices the scan has
 * found near.
 */
public class RefreshTask extends TimerTask {
    public final CNDEBLELoginFragment owner;

    public RefreshTask(CNDEBLELoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!(owner.dataFragment instanceof CNDEBleLoginDataFragment)) {
            return;
        }
        CNDEBleLoginDataFragment data = (CNDEBleLoginDataFragment) owner.dataFragment;
        final ArrayList<BleDevice> near;
        synchronized (data.pendingDevices) {
            near = new ArrayList<>(data.pendingDevices);
        }
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.deviceAdapter != null && !near.equals(owner.deviceAdapter.devices)) {
                    owner.deviceAdapter.devices = near;
                    owner.deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
