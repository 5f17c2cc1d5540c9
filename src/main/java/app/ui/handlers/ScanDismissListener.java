/*
 * When the scanning dialog is dismissed while the scan state is at step 3, the scan activity ends
 * with a successful result. At any other step the dismissal does nothing more.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJScanningActivity;

public final class ScanDismissListener implements DialogInterface.OnDismissListener {
    public final IJScanningActivity activity;

    public ScanDismissListener(IJScanningActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        IJScanningActivity scanActivity = this.activity;
        if (scanActivity.scanState.step == 3) {
            Intent intent = new Intent();
            boolean flag = false;
            intent.putExtra("params.RESULT_PARAMS_SHOW_PRINTER_REG_DIALOG", flag);
            // -1 is Activity.RESULT_OK, and the result carries the show-registration-dialog extra
            // set to false.
            int result_ok = -1;
            scanActivity.setResult(result_ok, intent);
            scanActivity.finishWithPrinter(scanActivity.printer);
        }
    }
}
