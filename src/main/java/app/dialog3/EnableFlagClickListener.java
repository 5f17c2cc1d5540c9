/*
 * Yes-button listener for createConfirmDialog that sets DialogUtils.confirmed to true and then
 * cancels the dialog.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class EnableFlagClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils.confirmed = true;
        dialogInterface.cancel();
    }
}
