/*
 * Handles the end of a device update on the main handler. Only when the screen is still bound and
 * the update succeeded does it refresh the device's scan support, the default session device, the
 * saved preferences, the owner's display and the shared current device.
 */
package app.device.settings;

import androidx.annotation.NonNull;

import app.lantedor.ScanSupportFactory;
import app.network.SessionState;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class DeviceUpdateReceiver implements CNMLDevice.UpdateReceiverInterface {

    public final LoadingStateBinding owner;

    public DeviceUpdateReceiver(LoadingStateBinding owner) {
        this.owner = owner;
    }

    @Override
    public final void updateFinishNotify(@NonNull CNMLDevice ikkyuDevice, int resultCode) {
        final LoadingStateBinding owner = this.owner;
        final CNMLDevice device1 = ikkyuDevice;

        owner.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // A nonzero result or a detached view ends here with nothing changed.
                if (owner.binding != null && LoadingStateBinding.contextOf(owner) != null && resultCode == 0) {
                    final CNMLDevice device = device1;
                    ScanSupportFactory.updateScanSupportType(device);
                    if (device.equals(CNMLDeviceManager.getDefaultDevice())) {
                        // The session state is set only when this device is the default device.
                        SessionState.setDefault(device);
                    }
                    CNMLDeviceManager.savePreference();
                    owner.applyDeviceResult(device, resultCode);
                    ConfigIntSupplier.sCurrentDevice = device;
                }
            }
        });
    }
}
