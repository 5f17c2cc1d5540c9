/*
 * Button handler that runs the PrinterRefreshTask directly on the click thread, then dismisses the
 * dialog.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.ui.handlers.PrinterRefreshTask;

public final class RunThenDismissListener implements DialogInterface.OnClickListener {
	public final PrinterRefreshTask action;

	public RunThenDismissListener(PrinterRefreshTask action) {
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.action.run();
		dialog.dismiss();
	}
}
