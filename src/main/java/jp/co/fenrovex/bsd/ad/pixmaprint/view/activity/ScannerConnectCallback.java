/*
 * Passes a connection result to the scanner screen: a result of 0 opens the scanning screen for
 * the activity's current printer, and any other result is ignored.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import androidx.annotation.NonNull;

public final class ScannerConnectCallback implements PrinterConnectActivity.ConnectResultCallback {
    @NonNull
    public final ScannerMainActivity activity;

    public ScannerConnectCallback(@NonNull ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectResult(int result) {
        if (result != 0) {
            return;
        }
        activity.openScanningScreen(activity.getPrinter());
    }
}
