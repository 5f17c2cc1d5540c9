/*
 * Passes ConnectionHelper results to isDeviceReachable through a shared found flag and a
 * WaitSignal. All four callbacks wake the waiter, and only a confirmed or newly detected IP
 * address marks the printer found.
 */
package app.printer.discovery;

import reconnect.ConnectionHelper;
import app.printer.discovery2.PrinterDeviceInfo;

public final class SearchCallback implements ConnectionHelper.ConnectionCallback {
    public final boolean[] found;
    public final PrinterSearchUtil.WaitSignal waitSignal;
    public final PrinterDeviceInfo printer;

    public SearchCallback(boolean[] found, PrinterSearchUtil.WaitSignal waitSignal, PrinterDeviceInfo printer) {
        this.found = found;
        this.waitSignal = waitSignal;
        this.printer = printer;
    }

    @Override
    public final void onIpAddressConfirmed() {
        found[0] = true;
        waitSignal.signal();
    }

    @Override
    public final void onStatusErrorDetected() {
        waitSignal.signal();
    }

    @Override
    public final void onCurrentIpAddressDetected(String address) {
        PrinterDeviceInfo printer = this.printer;
        printer.setIpAddress(address);
        printer.device.setIpAddress(address);
        printer.device.setAddress(address);
        found[0] = true;
        waitSignal.signal();
    }

    @Override
    public final void onTrackingFailed() {
        waitSignal.signal();
    }
}
