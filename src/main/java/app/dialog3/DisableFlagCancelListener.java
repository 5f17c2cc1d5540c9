/*
 * No-button listener for createConfirmDialog that records a negative answer in
 * DialogUtils.confirmed and then cancels the dialog.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DisableFlagCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils.confirmed = false;
        dialogInterface.cancel();
    }
}
