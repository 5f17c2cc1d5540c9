/*
 * Two-button callback for the list dialog. The first button closes it and cancels printDataTask.
 * The second saves the checked indices, closes the list and sends a reply to the task's job.
 */
package app.ui.handlers;

import app.dialog3.DialogFactory;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final class RestoreNetworkStateCallback implements
		DialogFactory.TwoButtonCallback {
	public final RestoreNetworkStateSelectPrinterActivity activity;

	public RestoreNetworkStateCallback(final RestoreNetworkStateSelectPrinterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSecondButton() {
		// The selection is read before dismissListDialog, while the dialog factory still holds it.
		final boolean bAllChecked = activity.dialogFactory.allChecked();
		activity.checkedItems = activity.dialogFactory.getCheckedIndices();
		activity.dismissListDialog();

		// The reply is 11 when every item is checked and 1 otherwise.
		if (bAllChecked) {
			activity.printDataTask.job.setResponse(11);
		} else {
			activity.printDataTask.job.setResponse(1);
		}
	}

	@Override
	public void onFirstButton() {
		activity.dismissListDialog();
		activity.printDataTask.cancel();
	}
}
