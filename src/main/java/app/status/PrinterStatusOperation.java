/*
 * Fetches the applet status for one address when the operation runs, converts it with
 * MeapScanService.toDeviceCode, and hands the result to the service's listener. The callback must
 * be set before run, and if the callback or its listener is missing the status is dropped.
 */
package app.status;

import app.lantedor.AppletStatusListener;
import app.braverix.MeapAppletStatus;
import app.scan.MeapScanService;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;

public final class PrinterStatusOperation extends CNMLOperation {

    public final String address;
    public MeapScanService callback = null;

    public PrinterStatusOperation(String address) {
        this.address = address;
    }

    @Override
    public final void run() {
        int status = new MeapAppletStatus(this.address).fetchAppletStatus();
        MeapScanService service = this.callback;
        if (service != null) {
            AppletStatusListener listener = service.listener;
            if (listener != null) {
                listener.onStatusChanged(MeapScanService.toDeviceCode(status));
            }
        }
    }
}
