/*
 * Posts ActivityActionRunnable(activity, 2) to the UI thread. If an admin procedure is required,
 * it shows an untitled notice with a close button. Otherwise it shows the connecting dialog and
 * starts communication with enhanced scan off.
 */
package app.printer.ui

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import app.printer.select2.ActivityActionRunnable
import print.ui.DialogUtils

class ShowNoticeDialogTask(val mController: FunctionItemClickHandler) : Runnable {
    override fun run() {
        val activity = mController.activity
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))

        if (DialogUtils.isAdminProcedureRequired()) {
            // The old error dialog is dismissed before the new one is stored, so the controller
            // tracks at most one.
            if (mController.errorDialog != null) {
                mController.errorDialog!!.dismiss()
            }

            val dialog = AlertDialogBuilder(activity)
                    .setTitle(null)
                    .setMessage(R.string.admin_procedure_for_canon_id_dialog)
                    .setPositiveButton(R.string.button_close, null)
                    .create()
            mController.errorDialog = dialog
            dialog?.show()
        } else {
            mController.showConnectingDialog()
            mController.startCommunicationThread(false)
        }
    }
}
