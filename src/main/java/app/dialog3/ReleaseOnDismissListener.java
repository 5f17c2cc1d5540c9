/*
 * Dismiss listener that keeps the owning DialogFactory so onDismiss can read the flag set by
 * ConfirmOnClickListener.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class ReleaseOnDismissListener implements DialogInterface.OnDismissListener {
	public final DialogFactory owner;

	public ReleaseOnDismissListener(DialogFactory owner, DialogFactory.SingleActionCallback callback) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		boolean f = this.owner.flag;
	}
}
