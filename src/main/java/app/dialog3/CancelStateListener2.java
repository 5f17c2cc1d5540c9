/*
 * When the dialog is cancelled, writes straight into the shared DialogManager's fields, setting
 * dialogState to 3 and resetting pendingAction to -1.
 */
package app.dialog3;

import android.content.DialogInterface;

public final
class CancelStateListener2 implements DialogInterface.OnCancelListener {
    private final DialogManager manager;

    public CancelStateListener2(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogManager manager = this.manager;
        manager.dialogState = 3;
        manager.pendingAction = -1;
    }
}
