/*
 * Dialog click handler that reopens the permission-denied dialog on the stored activity, passing
 * true and the stored retry flag, unless the mode it was built with is 1.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

public final class ConditionalRetryListener implements DialogInterface.OnClickListener {
    public final PrinterConnectActivity activity;
    public final int mode;
    public final boolean retryAllowed;

    public ConditionalRetryListener(PrinterConnectActivity activity, int mode, boolean retryAllowed) {
        this.activity = activity;
        this.mode = mode;
        this.retryAllowed = retryAllowed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 1 makes the click do nothing; any other value, including 0 or a negative number,
        // reopens the dialog.
        if (this.mode != 1) {
            this.activity.showPermissionDeniedDialog(true, this.retryAllowed);
        }
    }
}
