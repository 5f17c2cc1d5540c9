package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.printer.ui.UiUtils;

/**
 * Runnable that shows the error message on the main thread - for API level 30 and below
 */
public final class ErrorToastRunnable implements Runnable {

    /**
     * the parent Runnable
     */
    public final DelayedErrorRunnable delayed;

    /**
     * Constructor
     * @param delayed the parent Runnable
     */
    public ErrorToastRunnable(DelayedErrorRunnable delayed) {
        this.delayed = delayed;
    }

    @Override
    public final void run() {
        // Builds the same text as setDialogTitle and shows it through the application context
        // instead of the activity.
        UiUtils.showToast(delayed.activity.getApplicationContext(), String.format(delayed.activity.getString(R.string.RID_ERROR_UNKNOWNPRINTERERROR),
                delayed.activity.getString(R.string.RID_SELECT_PRINTER_AUTO_BTN)) + "\n\n    " + delayed.message);
    }
}
