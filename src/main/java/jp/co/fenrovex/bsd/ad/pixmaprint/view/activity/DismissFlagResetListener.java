package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

/**
 * Clears the activity's flag for the shown connection dialog when the dialog is dismissed.
 */
public final class DismissFlagResetListener implements DialogInterface.OnDismissListener {

    /**
     * the PrinterConnectActivity reference
     */
    public final PrinterConnectActivity activity;

    /**
     * Constructor
     * @param activity PrinterConnectActivity
     */
    public DismissFlagResetListener(PrinterConnectActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether by button or by code, so the flag never stays set after
        // the dialog is gone.
        activity.connectingDialogShown = false;
	}
}
