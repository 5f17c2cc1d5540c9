/*
 * Turns connection tracking results for one printer into calls to
 * DeviceDetailFragment.handleUpdateResult. Each call passes the device held in the shared
 * PrinterDeviceInfo, with result 0 on success and 1 on failure.
 */
package app.device.settings;

import app.printer.discovery2.PrinterDeviceInfo;
import reconnect.ConnectionHelper;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

public final class DeviceAddressCallback implements ConnectionHelper.ConnectionCallback {
    public final PrinterDeviceInfo deviceHolder;
    public final DeviceDetailFragment owner;

    public DeviceAddressCallback(DeviceDetailFragment devDetailFr, PrinterDeviceInfo deviceHolder) {
        this.owner = devDetailFr;
        this.deviceHolder = deviceHolder;
    }

    @Override
    public void onIpAddressConfirmed() {
        CNMLDevice addressResolvedDevice = deviceHolder.device;
        DeviceDetailFragment.handleUpdateResult(owner, addressResolvedDevice, 0);
    }

    @Override
    public void onStatusErrorDetected() {
        CNMLDevice addressResolvedDevice = deviceHolder.device;
        // A status error is reported with the same failure code as a tracking failure.
        DeviceDetailFragment.handleUpdateResult(owner, addressResolvedDevice, 1);
    }

    @Override
    public void onCurrentIpAddressDetected(String address) {
        PrinterDeviceInfo deviceHolder = this.deviceHolder;
        // A newly detected address is written to the holder and to both the device's IP and
        // general address fields before reporting, so the detail screen reads the new value.
        deviceHolder.setIpAddress(address);
        deviceHolder.device.setIpAddress(address);
        deviceHolder.device.setAddress(address);
        CNMLDevice addressResolvedDevice = deviceHolder.device;
        DeviceDetailFragment.handleUpdateResult(owner, addressResolvedDevice, 0);
    }

    @Override
    public void onTrackingFailed() {
        CNMLDevice device = this.deviceHolder.device;
        DeviceDetailFragment.handleUpdateResult(owner, device, 1);
    }
}
