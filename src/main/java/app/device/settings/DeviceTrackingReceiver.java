/*
 * Receives device tracking events for the detail screen and turns them into UI refreshes posted to
 * handlers. Progress notifications may replace the shared current device in ConfigIntSupplier when
 * the MAC addresses match. The finish notification reports whether any devices came back, and when
 * none did, it restarts the device update.
 */
package app.device.settings;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class DeviceTrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {
    public final Handler handler;
    public final CNMLDevice device;
    public final DeviceDetailFragment owner;

    public DeviceTrackingReceiver(DeviceDetailFragment owner, Handler handler, CNMLDevice device) {
        this.owner = owner;
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int resultCode, @Nullable List<CNMLDevice> devices) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingFinishNotify", "resultCode = " + resultCode);
        // A non-zero result code ends here with no UI update.
        if (resultCode != 0 ) {
            return;
        }
        // The UI state is 1 when at least one device was returned, and 0 for a null or empty list.
        final boolean removeSucceeded = !CNMLJCmnUtil.isEmpty(devices);

        // Notify : ビューに反映
        this.owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                owner.updateUiItems(device, removeSucceeded ? 1 : 0);
            }
        });
        if (CNMLJCmnUtil.isEmpty(devices)) {
            // The update receiver is detached and the running update cancelled before the owner
            // starts the update again.
            device.setUpdateReceiver(null);
            device.cancelUpdate();
            this.owner.executeUpdateDevice(device);
        }
    }

    @Override
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice trackingDevice) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingNotify", trackingDevice.getDeviceName());

        String macAddress = trackingDevice.getMacAddress();
        // Only a device whose MAC equals the current device's replaces it; a null MAC never
        // matches.
        if (macAddress != null && macAddress.equals(ConfigIntSupplier.sCurrentDevice.getMacAddress())) {
            ConfigIntSupplier.sCurrentDevice = trackingDevice;
        }

        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                owner.updateUiItems(ConfigIntSupplier.sCurrentDevice, 0);
            }
        };
        // The refresh always uses the shared current device, replaced or not, with state 0. It
        // runs on the handler given at construction rather than on the owner's main handler.
        this.handler.post(updateTask);
    }
}
