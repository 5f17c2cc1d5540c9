package c8;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceSettingFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * 機器設定画面の機器のトラッキング結果を画面へ反映します。見つからなければ切断として表示します。
 */
public class DeviceTrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {

    private final CNDEDeviceSettingFragment fragment;

    private final Handler handler;

    private final CNMLDevice device;

    public DeviceTrackingReceiver(CNDEDeviceSettingFragment fragment, Handler handler, CNMLDevice device) {
        this.fragment = fragment;
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int result,
            @Nullable final List<CNMLDevice> devices) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingFinishNotify", "result = " + result);
        if (result != 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.updateDeviceUi(device, CNMLJCmnUtil.isEmpty(devices) ? 1 : 0);
            }
        });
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
                fragment.updateDeviceUi(DeviceHolder.selectedDevice, 0);
            }
        });
    }
}
