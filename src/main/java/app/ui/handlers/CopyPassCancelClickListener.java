/*
 * Dialog button handler that resets the copy state, then records a CopyPassCancel history entry
 * with the printer's display model name in the activity's PrinterSettings.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

public final class CopyPassCancelClickListener implements
		DialogInterface.OnClickListener {
	public final IJCopyActivity activity;

	public CopyPassCancelClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		IJCopyActivity.resetCopyState(activity);

		// イベントを記録
		PrinterSettings settings = activity.logger;
		String key = "CopyPassCancel";
		String val = PrinterSettings.getModelDisplayName(activity.printer);
		// addHistory runs before initStorage, so the new entry exists before storage is set up
		// again.
		settings.addHistory(1, key, val);
		settings.initStorage();
	}
}
