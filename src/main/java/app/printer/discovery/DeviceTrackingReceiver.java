/*
 * Handles CNML device tracking events for PrinterSearchUtil.isDeviceReachable. Each per-device
 * update copies the tracked IP address onto the printer info and may replace the shared current
 * device. The finish event may set the caller's found flag and always wakes its WaitSignal. The
 * found array and signal belong to the waiting caller, which reads found[0] after the wait ends or
 * times out.
 */
package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.device.settings.ConfigIntSupplier;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class DeviceTrackingReceiver implements CNMLDeviceManager.TrackingReceiverInterface {
    public final PrinterDeviceInfo printer;
    public final CNMLDevice device;
    public final boolean[] found;
    public final PrinterSearchUtil.WaitSignal waitSignal;

    public DeviceTrackingReceiver(PrinterDeviceInfo printer, CNMLDevice device,
                                   boolean[] found, PrinterSearchUtil.WaitSignal waitSignal) {
        this.printer = printer;
        this.device = device;
        this.found = found;
        this.waitSignal = waitSignal;
    }

    /**
     * found[0] is set only when tracking finishes with error 0 and the returned list is null or
     * does not contain the tracked device, and in every case the waiter is woken.
     */
    @Override
    public final void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager,
                                                 int error,
                                                 @Nullable List<CNMLDevice> devices) {
        if (error == 0 && (devices == null || !devices.contains(device))) {
            found[0] = true;
        }
        waitSignal.signal();
    }

    @Override
    public final void deviceTrackingNotify(@Nullable CNMLDeviceManager manager,
                                           @NonNull CNMLDevice updatedDevice) {
        String ipAddress = updatedDevice.getIpAddress();
        // The address is copied on every update, before and independent of the MAC comparison
        // below.
        printer.setIpAddress(ipAddress);

        String macAddress = updatedDevice.getMacAddress();
        // Expects ConfigIntSupplier.sCurrentDevice to be non-null while tracking runs. It is
        // replaced only on a MAC match.
        if (macAddress != null
                && macAddress.equals(ConfigIntSupplier.sCurrentDevice.getMacAddress())) {
            ConfigIntSupplier.sCurrentDevice = updatedDevice;
        }
    }
}
