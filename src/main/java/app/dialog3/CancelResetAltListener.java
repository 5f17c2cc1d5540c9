/*
 * When the dialog is cancelled, sets the owning DialogManager's state to 8 and resets its pending
 * action to -1.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelResetAltListener implements DialogInterface.OnCancelListener {
	public final DialogManager owner;

	public CancelResetAltListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface iface) {
		DialogManager dm = this.owner;
		dm.dialogState = 8;
		dm.pendingAction = -1;
	}
}
