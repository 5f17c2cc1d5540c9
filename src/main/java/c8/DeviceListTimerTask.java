package c8;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEAutoSearchFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Runs every 250 ms while the auto search runs: on the main thread, shows the printers found since
 * the last run, or a redraw that was put off while another was running.
 */
public class DeviceListTimerTask extends TimerTask {

    private final CNDEAutoSearchFragment fragment;

    public DeviceListTimerTask(CNDEAutoSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.mDeviceListAdapter == null) {
                    return;
                }
                List<CNMLDevice> devices;
                synchronized (CNDEAutoSearchFragment.mDeviceList) {
                    if (CNDEAutoSearchFragment.mDeviceList.size() == fragment.mTaviertenDrucker && !fragment.mDelayed) {
                        return;
                    }
                    devices = new ArrayList<CNMLDevice>(CNDEAutoSearchFragment.mDeviceList);
                }
                synchronized (fragment) {
                    if (fragment.mCalling) {
                        fragment.mDelayed = true;
                        return;
                    }
                    fragment.mCalling = true;
                    fragment.mTaviertenDrucker = devices.size();
                    fragment.mDeviceListAdapter.devices = devices;
                    fragment.mDeviceListAdapter.notifyDataSetChanged();
                    fragment.mLastCalled = System.currentTimeMillis();
                    fragment.mDelayed = false;
                    fragment.mCalling = false;
                }
            }
        });
    }
}
