/*
 * However the dialog is closed, sets response 1 on the job of the activity's printDataTask. This
 * happens even when no button was pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final RestoreNetworkStateSelectPrinterActivity activity;

	public DialogDismissListener(final RestoreNetworkStateSelectPrinterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		activity.printDataTask.job.setResponse(1);
	}
}
