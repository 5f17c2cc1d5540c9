/*
 * Posts ActivityActionRunnable(activity, 2) to the UI thread. If DialogUtils reports that an admin
 * procedure is required, it opens the admin procedure dialog for the given printer. Otherwise it
 * shows the connecting dialog and starts the controller's communication thread with enhanced scan
 * off.
 */
package app.printer.ui

import app.dialog4.AdminProcedureDialogFragment
import app.device.settings.NoOpRunnable
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.ActivityActionRunnable
import print.ui.DialogUtils

class CloudProcedureTask(
    val mController: FunctionItemClickHandler,
    val epPrinter: PrinterDeviceInfo,
) : Runnable {
    override fun run() {
        val activity = mController.activity
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))

        if (DialogUtils.isAdminProcedureRequired()) {
            AdminProcedureDialogFragment(epPrinter, "ABP_EXECUTING_FUNCTION_CLOUD", NoOpRunnable())
                .showAdminDialog(activity.supportFragmentManager, "tag_dialog_procedure_for_admin_nca")
        } else {
            mController.showConnectingDialog()
            mController.startCommunicationThread(false)
        }
    }
}
