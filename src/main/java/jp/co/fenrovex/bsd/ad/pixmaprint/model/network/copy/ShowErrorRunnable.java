/*
 * Carries an error code from CopyEventHandler.onProgress to the main thread, where run replaces
 * the activity's error dialog with one built for that code. Its button action goes through
 * ErrorDialogListener, which reaches the service and activity through this object's handler.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy;

import android.app.Dialog;

import app.dialog3.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

// Shows the typed error dialog for the given code on the activity.
public final class ShowErrorRunnable implements Runnable {
    public final CopyEventHandler handler;
    public final int errorCode;

    public ShowErrorRunnable(CopyEventHandler handler, int errorCode) {
        this.handler = handler;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        IJCopyActivity a2 = handler.activity;
        ErrorDialogListener listener = new ErrorDialogListener(this);
        // An error dialog still showing is dismissed first, so only the latest code stays on
        // screen.
        Dialog dialog = a2.errorDialog;
        if (dialog != null && dialog.isShowing()) {
            a2.errorDialog.dismiss();
        }
        a2.errorDialog = DialogUtils.createTypedDialog(a2, errorCode, listener);
        a2.errorDialog.show();
    }
}
