package n7;

import androidx.annotation.Nullable;

import bledevice.BleDevice;
import bletask.BleConnectTask;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import util.ViewUtil;
import v4.LocationPermissionUtil;

/**
 * The sensitivity guide's scan found the nearest printer (main thread): the scan stops and that
 * printer becomes the selected device, whose product name is read as for a device selected
 * without one (a printer not paired yet gets the pairing guidance first). With no printer found
 * the not-near alert is shown.
 */
public class NearestDeviceRunnable implements Runnable {
    public final CNDEBleSensitivitySettingGuideFragment owner;
    @Nullable
    public final BleDevice device;

    public NearestDeviceRunnable(CNDEBleSensitivitySettingGuideFragment owner, @Nullable BleDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        if (device == null) {
            owner.showAlertDialog("SELECT_DEVICE_NOT_NEAR_ERROR_TAG", R.string.ms_DeviceNotNear,
                    R.string.gl_Ok, 0, true);
            return;
        }
        owner.stopAllTimers();
        ViewUtil.selectedDeviceInfo = new SelectedDeviceInfo(device);
        owner.targetDevice = device;
        if (device.getDeviceName() != null && LocationPermissionUtil.isValidDeviceName(device.getDeviceName())) {
            BleConnectTask connectTask = new BleConnectTask(device, BleConnectTask.BleConnectStatus.GET_PRODUCT_NAME);
            connectTask.listener = owner;
            int ret = connectTask.execute();
            if (ret != 0) {
                owner.showErrorDialog(ret);
            }
        } else {
            owner.showPairingInductionDialog();
        }
    }
}
