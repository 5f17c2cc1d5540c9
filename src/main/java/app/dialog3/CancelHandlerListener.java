/*
 * Cancel listener for a DialogManager dialog whose onCancel leaves the manager's state and pending
 * action untouched.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelHandlerListener implements DialogInterface.OnCancelListener {
	public final DialogManager owner;

	public CancelHandlerListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface iface) {
		// Cancelling needs no further handling here.
	}
}
