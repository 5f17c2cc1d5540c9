/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package app.printsetting.dialogs;

import android.content.DialogInterface;

public final class CancelButtonListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
