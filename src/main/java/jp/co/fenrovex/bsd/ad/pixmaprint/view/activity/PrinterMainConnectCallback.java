/*
 * Passes a printer connection result to the main printer screen: only a result of 0 calls
 * onPrinterConnected, and every other value is ignored.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import androidx.annotation.NonNull;

public final class PrinterMainConnectCallback implements PrinterConnectActivity.ConnectResultCallback {
    @NonNull
    public final PrinterMainActivity activity;

    public PrinterMainConnectCallback(@NonNull PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectResult(int result) {
        if (result != 0) {
            return;
        }
        activity.onPrinterConnected();
    }
}
