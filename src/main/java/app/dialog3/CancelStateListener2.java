package app.dialog3;

import android.content.DialogInterface;

public final
class CancelStateListener2 implements DialogInterface.OnCancelListener {
    private final DialogManager fragment;

    public CancelStateListener2(DialogManager fragment) {
        this.fragment = fragment;
    }

    /**
     * Cancelling records state 3 and clears any pending action by setting -1.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogManager manager = this.fragment;
        manager.dialogState = 3;
        manager.pendingAction = -1;
    }
}
