package app.printpreview2;

import app.printer.discovery2.PrinterDeviceInfo;
import reconnect.ConnectionHelper;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * On ARC, where the printer is checked by its address instead of tracked: a printer that answers,
 * at its old or a new address, is printed to; otherwise tracking fails.
 */
public final class DeviceSetupCallback implements ConnectionHelper.ConnectionCallback {
    public final PrintController controller;
    public final PrinterDeviceInfo printer;

    public DeviceSetupCallback(PrintController controller, PrinterDeviceInfo printer) {
        this.controller = controller;
        this.printer = printer;
    }

    @Override
    public void onIpAddressConfirmed() {
        startPrinting();
    }

    @Override
    public void onStatusErrorDetected() {
        controller.onTrackingFailed();
    }

    @Override
    public void onCurrentIpAddressDetected(String ipAddress) {
        CNMLACmnLog.outObjectInfo(3, this, "onCurrentIpAddressDetected", "ip = " + ipAddress);
        printer.setIpAddress(ipAddress);
        startPrinting();
    }

    @Override
    public void onTrackingFailed() {
        controller.onTrackingFailed();
    }

    private void startPrinting() {
        controller.stopTracking();
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                controller.startPrinting();
            }
        });
    }
}
