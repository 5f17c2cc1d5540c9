/*
 * Passes connection-tracking outcomes back to the job screen. Each callback ends by calling
 * JobButtonFragment.startJobAfterTracking with the holder's device. It passes 0 after a confirmed
 * or newly detected address, and 1 after a status error or a tracking failure.
 */
package app.devices;

import reconnect.ConnectionHelper;
import app.printer.discovery2.PrinterDeviceInfo;

public final class ConflictCallback implements ConnectionHelper.ConnectionCallback {
    public final JobButtonFragment fragment;
    public final PrinterDeviceInfo deviceHolder;

    public ConflictCallback(JobButtonFragment fragment, PrinterDeviceInfo holder) {
        this.fragment = fragment;
        this.deviceHolder = holder;
    }

    @Override
    public void onIpAddressConfirmed() {
        JobButtonFragment.startJobAfterTracking(fragment, this.deviceHolder.device, 0);
    }

    @Override
    public void onStatusErrorDetected() {
        JobButtonFragment.startJobAfterTracking(fragment, this.deviceHolder.device, 1);
    }

    @Override
    public void onCurrentIpAddressDetected(String ip) {
        // IPアドレス更新.
        this.deviceHolder.setIpAddress(ip);
        this.deviceHolder.device.setIpAddress(ip);
        this.deviceHolder.device.setAddress(ip);
        JobButtonFragment.startJobAfterTracking(fragment, this.deviceHolder.device, 0);
    }

    @Override
    public void onTrackingFailed() {
        JobButtonFragment.startJobAfterTracking(fragment, this.deviceHolder.device, 1);
    }

}
