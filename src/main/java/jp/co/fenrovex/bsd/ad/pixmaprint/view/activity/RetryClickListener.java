/*
 * Dialog click handler that always reopens the permission-denied dialog on the stored activity,
 * passing true and the stored retry flag; unlike ConditionalRetryListener it has no mode check.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final PrinterConnectActivity activity;
    public final boolean retryAllowed;

    public RetryClickListener(PrinterConnectActivity activity, boolean retryAllowed) {
        this.activity = activity;
        this.retryAllowed = retryAllowed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PrinterConnectActivity printerConnectActivity = this.activity;
        boolean allowed = this.retryAllowed;
        printerConnectActivity.showPermissionDeniedDialog(true, allowed);
    }
}
