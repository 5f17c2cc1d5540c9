/*
 * Button handler that cancels the wrapped AlertDialogHelper, not the DialogInterface passed to
 * onClick, so the helper's own cancel handling applies.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.widget.AlertDialogHelper;

public final class CancelDialogButtonListener implements DialogInterface.OnClickListener {
    public final AlertDialogHelper dialog;

    public CancelDialogButtonListener(AlertDialogHelper dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        this.dialog.cancel();
    }
}
