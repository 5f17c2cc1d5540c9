package n7;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appsettings.UserInfoReader;
import blestatus.BleDeviceStatus;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import util.ViewUtil;
import v4.LocationPermissionUtil;

/**
 * The selected device came near while the sensitivity guide measured (main thread): the progress
 * closes and the device's RSSI correction is worked out from the signal strengths received
 * meanwhile, which the sensitive scan keeps uncorrected: the correction that makes their average
 * count as touched (average minus the touch-like RSSI). It is kept, with the touch-like RSSI it
 * was worked out for, on the selected device and its registered copy, and the success alert is
 * shown; with no reading, the adjustment error is shown. The tree gives neither the measurement
 * nor the keys: the average of all readings and the device keys that the program persists
 * (BleRssiOffset, BleTouchLikeRssiDistance) are guesses.
 */
public class DeviceConnectedRunnable implements Runnable {
    public final CNDEBleSensitivitySettingGuideFragment owner;
    @Nullable
    public final CNMLDevice device;

    public DeviceConnectedRunnable(CNDEBleSensitivitySettingGuideFragment owner, @Nullable CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        owner.dismissProgressDialog();

        List<Integer> readings = new ArrayList<>();
        if (device instanceof BleDeviceStatus) {
            List<Integer> items = ((BleDeviceStatus) device).info.items;
            synchronized (items) {
                readings.addAll(items);
            }
        }
        if (readings.isEmpty()) {
            owner.showAlertDialog("SELECT_DEVICE_BLE_BAD_OFFSET_ERROR_TAG", R.string.ms_BLEAdjustRSSIError,
                    R.string.gl_Ok, 0, true);
            return;
        }
        int sum = 0;
        for (int rssi : readings) {
            sum += rssi;
        }
        int average = sum / readings.size();

        String touchLike = LocationPermissionUtil.getTouchLikeRssiDistance((BleDeviceStatus) device);
        if (touchLike == null) {
            touchLike = new UserInfoReader().getValue("bleTouchLikeRssiDistance");
        }
        int touchLikeRssi = CNMLJCmnUtil.stringToInt(touchLike);
        String offset = String.valueOf(average - touchLikeRssi);
        String distance = String.valueOf(touchLikeRssi);

        SelectedDeviceInfo info = ViewUtil.selectedDeviceInfo;
        if (info != null) {
            HashMap<String, String> map = info.device.getMap();
            map.put("BleRssiOffset", offset);
            map.put("BleTouchLikeRssiDistance", distance);
            int index = CNMLDeviceManager.getRegisteredDevices().indexOf(info.device);
            if (index > -1) {
                HashMap<String, String> registered = CNMLDeviceManager.getRegisteredDevices().get(index).getMap();
                registered.put("BleRssiOffset", offset);
                registered.put("BleTouchLikeRssiDistance", distance);
                CNMLDeviceManager.savePreference();
            }
        }
        owner.showAlertDialog("SELECT_DEVICE_BLE_SENSITIVITY_SETTING_SUCCESS", R.string.ms_BLEAdjustRSSISuccess,
                R.string.gl_Ok, 0, true);
    }
}
