package c8;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDESelectDeviceFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * 登録機器のトラッキング結果を機器一覧へ反映します。
 */
public class TrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {

    private final CNDESelectDeviceFragment fragment;

    public TrackingReceiver(CNDESelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager finder, int result,
            @Nullable List<CNMLDevice> devices) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingFinishNotify", "result:" + result);
        CNMLDeviceManager.savePreference();
        fragment.updateDeviceList(CNMLDeviceManager.getRegisteredDevices());
        CNDESelectDeviceFragment.postProgressVisibility(fragment, View.INVISIBLE);
    }

    @Override
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager finder, @NonNull CNMLDevice device) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingNotify", "device:" + device);
        if (device.equals(CNMLDeviceManager.getDefaultDevice())) {
            CNMLDeviceManager.setDefaultDevice(device);
        }
        fragment.updateDeviceList(CNMLDeviceManager.getRegisteredDevices());
    }
}
