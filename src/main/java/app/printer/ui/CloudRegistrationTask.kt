/*
 * Shows an alert with message msg093 and yes/no buttons: yes runs CloudIntroAgreeListener with the
 * same activity, printer and screen, and no runs CloudRegistrationCancelListener.
 * PrinterActionCallback posts this task to the main looper.
 */
package app.printer.ui

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * クラウド登録タスク
 */
class CloudRegistrationTask(
    private val activity: PrinterConnectActivity,
    private val printer: PrinterDevice,
    private val screen: FunctionItemClickHandler
) : Runnable {

    override fun run() {
        AlertDialogBuilder(activity)
            .setMessage(R.string.msg093)
            .setPositiveButton(R.string.ids_lbl_yes, CloudIntroAgreeListener(activity, printer, screen))
            .setNegativeButton(R.string.ids_lbl_no, CloudRegistrationCancelListener())
            .show()
    }
}
