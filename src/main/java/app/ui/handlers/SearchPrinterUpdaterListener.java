/*
 * Receives a device update result, logs both result codes, and passes the scan support check to
 * ScanSupportCheckRunnable through a Handler on the main looper, so onResult returns before the
 * check runs.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.Looper;

import device.status.DeviceUpdateObserver;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import printer.flow.ResultFormatter;

public final class SearchPrinterUpdaterListener implements DeviceUpdateObserver.ResultCallback {
    public final SearchPrinterActivity activity;

    public SearchPrinterUpdaterListener(SearchPrinterActivity searchPrinterActivity) { this.activity = searchPrinterActivity; }

    /**
     * The scan result code becomes the runnable's jobType and the print result code becomes its
     * resultCode.
     */
    @Override
    public final void onResult(CNMLDevice device, int scanResultCode, int printResultCode) {
        CNMLACmnLog.outObjectMethod(3, this, "additionalUpdaterFinishNotify", ResultFormatter.format(scanResultCode, printResultCode, "scanResultCode = ", ", printResultCode = "));
        // continue on the UI thread
        new Handler(Looper.getMainLooper()).post(new ScanSupportCheckRunnable(this, device, scanResultCode, printResultCode));
    }
}
