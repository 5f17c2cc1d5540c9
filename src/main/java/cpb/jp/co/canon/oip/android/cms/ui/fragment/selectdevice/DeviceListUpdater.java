/*
 * Runnable posted to the fragment's main-thread handler that puts a device list into the
 * fragment's adapter and redraws it. The adapter is read when the runnable runs, so a null list,
 * or an adapter cleared in onDestroy, turns it into a no-op.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import java.util.List;

import g7.DeviceListAdapter;

/**
 * デバイスリスト更新.
 */
public class DeviceListUpdater implements Runnable {
    private final CNDESelectDeviceFragment fragment;
    private final List devices;
    public DeviceListUpdater(CNDESelectDeviceFragment fragment, List devices) {
        this.fragment = fragment;
        this.devices = devices;
    }
    @Override
    public void run() {
        if (devices != null) {
            // アダプター取得
            DeviceListAdapter adapter = fragment.deviceAdapter;
            if (adapter != null) {
                // アダプターに更新
                adapter.devices = devices;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
