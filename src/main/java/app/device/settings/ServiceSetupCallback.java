/*
 * Turns connection-check outcomes into calls to the owner's handleConnectResult with the wrapped
 * device. A confirmed or newly found IP address passes code 0, and a status error or tracking
 * failure passes 1. The flag is passed through unchanged.
 */
package app.device.settings;

import reconnect.ConnectionHelper;
import app.printer.discovery2.PrinterDeviceInfo;

public final class ServiceSetupCallback implements ConnectionHelper.ConnectionCallback {

    public final LoadingStateBinding owner;
    public final PrinterDeviceInfo deviceHolder;
    public final boolean flag;

    public ServiceSetupCallback(LoadingStateBinding owner, PrinterDeviceInfo deviceHolder, boolean flag) {
        this.owner = owner;
        this.deviceHolder = deviceHolder;
        this.flag = flag;
    }

    @Override
    public final void onIpAddressConfirmed() {
        LoadingStateBinding.handleConnectResult(owner, deviceHolder.device, 0, flag);
    }

    @Override
    public final void onStatusErrorDetected() {
        LoadingStateBinding.handleConnectResult(owner, deviceHolder.device, 1, flag);
    }

    @Override
    public final void onCurrentIpAddressDetected(String ipAddress) {
        // A newly found address is stored on the holder and on its device, as both IP address and
        // address, before success is reported.
        deviceHolder.setIpAddress(ipAddress);
        deviceHolder.device.setIpAddress(ipAddress);
        deviceHolder.device.setAddress(ipAddress);
        LoadingStateBinding.handleConnectResult(owner, deviceHolder.device, 0, flag);
    }

    @Override
    public final void onTrackingFailed() {
        LoadingStateBinding.handleConnectResult(owner, deviceHolder.device, 1, flag);
    }
}
