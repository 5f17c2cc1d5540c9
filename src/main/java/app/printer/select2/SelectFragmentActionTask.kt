/*
 * Runs one of two actions chosen by kind and casts target to match. Kind 0 treats target as a
 * SelectFragment, any other kind as a FunctionItemClickHandler, and a mismatched target throws
 * ClassCastException.
 */
package app.printer.select2

import app.device.settings.NoOpRunnable
import app.dialog4.AdminProcedureDialogFragment
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import print.ui.AdminUtils

class SelectFragmentActionTask(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as SelectFragment
                val activity = fragment.mainActivity
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                // An EPPrinter needing administrator steps gets the admin procedure dialog with a
                // NoOpRunnable, and adminDialogShown is set. Otherwise the registration page
                // opens, and a null printer leads to nothing.
                if ((fragment.printer is EPPrinter) && AdminUtils.isAdminRequired()) {
                    AdminProcedureDialogFragment(
                        fragment.printer as EPPrinter,
                        "ABP_EXECUTING_FUNCTION_CLOUD",
                        NoOpRunnable()
                    ).showAdminDialog(
                        fragment.childFragmentManager,
                        "tag_dialog_procedure_for_admin_nca"
                    )
                    fragment.adminDialogShown = true
                } else {
                    fragment.printer?.let { fragment.openRegistrationWebPage(it) }
                }
            }
            else -> {
                val itemClickHandler = target as FunctionItemClickHandler
                val activity = itemClickHandler.activity
                androidx.collection.ValueChecks.checkNotNull(activity, "activity", activity)
            }
        }

    }
}
