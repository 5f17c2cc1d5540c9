package blesearch;

import java.util.ArrayList;
import java.util.TimerTask;

import bledevice.BleDevice;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLESearchFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;

/**
 * Every refresh of a running BLE search lists, on the main thread, the devices the scan has found
 * near.
 */
public class SearchRefreshTask extends TimerTask {
    public final CNDEBLESearchFragment owner;

    public SearchRefreshTask(CNDEBLESearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!(owner.dataFragment instanceof CNDEBleLollipopDataFragment)) {
            return;
        }
        CNDEBleLollipopDataFragment data = (CNDEBleLollipopDataFragment) owner.dataFragment;
        final ArrayList<BleDevice> near;
        synchronized (data.nearDevices) {
            near = new ArrayList<>(data.nearDevices);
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
