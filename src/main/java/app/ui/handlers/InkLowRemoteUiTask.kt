package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import timeouts.TimeSource

/**
 * Answers the ink-low dialog. Yes opens the printer's remote UI, No goes on to the refresh the
 * resume skipped for the dialog. Both first clear errorDialogShown.
 */
class InkLowRemoteUiTask(val activity: PrinterFunctionMenuActivity) : TimeSource(3) {

    override fun noOp() {
        activity.errorDialogShown = false
        activity.connectAndRefresh(7000)
    }

    override fun unsupported() {
        activity.errorDialogShown = false
        activity.remoteUiClickListener.onClick(null)
    }
}
