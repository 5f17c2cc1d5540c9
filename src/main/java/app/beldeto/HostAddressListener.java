/*
 * Adapts connection-tracking callbacks to the fragment's onConnectionResult. A confirmed or newly
 * detected address maps to 0; a status error or a tracking failure maps to 1.
 */
package app.beldeto;

import app.printer.discovery2.PrinterDeviceInfo;

import reconnect.ConnectionHelper;

public final class HostAddressListener implements ConnectionHelper.ConnectionCallback {

    public final WebDavServerFragment fragment;

    public final PrinterDeviceInfo deviceInfo;

    public HostAddressListener(WebDavServerFragment webDavServerFragment, PrinterDeviceInfo printerDeviceInfo) {
        this.fragment = webDavServerFragment;
        this.deviceInfo = printerDeviceInfo;
    }

    @Override
    public final void onIpAddressConfirmed() {
        WebDavServerFragment.onConnectionResult(this.fragment, 0);
    }

    @Override
    public final void onStatusErrorDetected() {
        WebDavServerFragment.onConnectionResult(this.fragment, 1);
    }

    @Override
    public final void onCurrentIpAddressDetected(String str) {
        // The detected address is written to the device info and to its printer device, as both IP
        // address and address, before success is reported. This way the fragment sees the updated
        // values when it handles the result.
        PrinterDeviceInfo printerDeviceInfo = this.deviceInfo;
        printerDeviceInfo.setIpAddress(str);
        printerDeviceInfo.printerDevice.setIpAddress(str);
        printerDeviceInfo.printerDevice.setAddress(str);
        WebDavServerFragment.onConnectionResult(this.fragment, 0);
    }

    @Override
    public final void onTrackingFailed() {
        WebDavServerFragment.onConnectionResult(this.fragment, 1);
    }
}
