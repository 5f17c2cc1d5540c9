package devicesearch;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEManualSearchFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * 検索で見つかった機器の状態監視の結果を一覧へ反映します。
 */
public class DeviceObserveReceiver implements CNMLDevice.ObserveReceiverInterface {

    private final CNDEManualSearchFragment fragment;

    public DeviceObserveReceiver(CNDEManualSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void observeFinishNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
        CNMLACmnLog.outObjectInfo(2, this, "observeFinishNotify", "device:" + device);
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.mDeviceAdapter != null) {
                    fragment.mDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void observeChangeNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
    }
}
