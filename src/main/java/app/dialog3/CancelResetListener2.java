/*
 * Cancel listener that resets its DialogManager when the dialog is cancelled: dialogState is set
 * to 8 and pendingAction is cleared to -1.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelResetListener2 implements DialogInterface.OnCancelListener {
    public final DialogManager owner;

    public CancelResetListener2(DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        DialogManager output = owner;
        output.dialogState = 8;
        output.pendingAction = -1;
    }
}
