/*
 * Cancels the dialog on any button click, ignoring which button it was.
 */
package app.printsetting.dialogs;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
