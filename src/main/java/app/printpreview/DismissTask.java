/*
 * Runnable built with a flag that picks one of two follow-ups. True starts the print job; false
 * closes any open progress dialog and then shows the Wi-Fi connection failure dialog.
 */
package app.printpreview;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class DismissTask implements Runnable {
    public final PrintPreviewFragment owner;
    public final boolean dismissAll;

    public DismissTask(PrintPreviewFragment owner, boolean dismissAll) {
        this.owner = owner;
        this.dismissAll = dismissAll;
    }

    @Override
    public final void run() {
        if(dismissAll) {
            owner.startPrintJob();
        } else {
            CNMLACmnLog.outObjectMethod(2, owner, "closeProgress");
            DialogFragment progressDialog = owner.progressDialog;
            if(progressDialog != null) {
                Dialog dialog = progressDialog.getDialog();
                if(dialog != null) {
                    dialog.dismiss();
                }
                // Clearing the field means a later run skips the dismiss step instead of touching
                // the same dialog again.
                owner.progressDialog = null;
            }

            // The failure dialog is shown even when no progress dialog was open.
            PrintPreviewFragment.showWifiConnectionFailedDialog(owner);
        }
    }
}
