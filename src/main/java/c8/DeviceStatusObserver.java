package c8;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEAutoSearchFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Redraws the auto search list when the status watch of a listed printer ends.
 */
public class DeviceStatusObserver implements CNMLDevice.ObserveReceiverInterface {

    private final CNDEAutoSearchFragment fragment;

    public DeviceStatusObserver(CNDEAutoSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void observeFinishNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.mDeviceListAdapter != null) {
                    fragment.mDeviceListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void observeChangeNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
    }
}
