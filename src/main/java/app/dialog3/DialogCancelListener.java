/*
 * Cancel handler that sets the owner's dialogState to 8 and pendingAction to -1, so a cancelled
 * dialog leaves no action pending.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogManager owner;

    public DialogCancelListener(DialogManager output) {
        this.owner = output;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogManager output = owner;
        output.dialogState = 8;
        output.pendingAction = -1;
    }
}
