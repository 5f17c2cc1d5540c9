/*
 * On cancel, sets the owning DialogManager's state to 8 while leaving its pending action as it
 * was.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelStateListener implements DialogInterface.OnCancelListener {
	public final DialogManager owner;

	public CancelStateListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface iface) {
		this.owner.dialogState = 8;
	}
}
