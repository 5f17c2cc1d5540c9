/*
 * Matches kind 0 of SelectFragmentActionTask, except that an EPPrinter needing administrator steps
 * gets a plain message dialog whose OK only dismisses it.
 */
package app.printer.select2

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import print.ui.AdminUtils

class SelectFragmentStartTask(
    val fragment: SelectFragment
) : Runnable {
    override fun run() {
        val activity = fragment.mainActivity
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
        if ((fragment.printer is EPPrinter) && AdminUtils.isAdminRequired()) {
            AlertDialogBuilder(fragment.mainActivity)
                .setMessage(String.format(fragment.getString(R.string.preference_administrator_msg), fragment.getString(R.string.preference_administrator)))
                .setPositiveButton(R.string.dialog_ok, null)
                .show()
            // Set right after show(), so it records that the dialog was opened, not that it was
            // closed.
            fragment.adminDialogShown = true
        } else {
            fragment.printer?.let { fragment.openRegistrationWebPage(it) }
        }
    }
}
