package devices;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import c8.DeviceHolder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceDetailsFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * 詳細画面の機器のトラッキング結果を受けて画面を更新します。見つからなければ機器情報を更新します。
 */
public class TrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {

    private final CNDEDeviceDetailsFragment fragment;

    private final Handler handler;

    private final CNMLDevice device;

    public TrackingReceiver(CNDEDeviceDetailsFragment fragment, Handler handler, CNMLDevice device) {
        this.fragment = fragment;
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int result,
            @Nullable List<CNMLDevice> devices) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingFinishNotify", "result = " + result);
        if (result != 0) {
            return;
        }
        if (CNMLJCmnUtil.isEmpty(devices)) {
            device.setUpdateReceiver(null);
            device.cancelUpdate();
            CNDEDeviceDetailsFragment.executeUpdateDevice(fragment, device);
        }
    }

    @Override
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice trackingDevice) {
        CNMLDevice selected = DeviceHolder.selectedDevice;
        if (selected != null && CNMLJCmnUtil.stringEqual(trackingDevice.getMacAddress(), selected.getMacAddress())) {
            DeviceHolder.selectedDevice = trackingDevice;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.updateSettingUi(DeviceHolder.selectedDevice, 0);
            }
        });
    }
}
