/*
 * Runs a UI task on a SelectFragment. Action 0 refreshes the screen and shows a progress dialog
 * while printer information is fetched. Action 1 shows the dialog_error_unregister_ap alert. Any
 * other action value does nothing.
 */
package app.printer.select2

import android.os.Bundle
import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import app.dialog3.SearchingProgressDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * The target is a SelectFragment for actions 0 and 1; a mismatched target throws
 * ClassCastException.
 */
class SelectTaskRunnable(private val target: Any, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
        val fragment = target as SelectFragment
        fragment.refreshOnUiThread()
        AnalyticsLogger.logScreenView("GetPrinterInformation")
        // 「情報取得中」ダイアログの表示
        val title = fragment.getString(R.string.dialog_getting_printer_information_header)
        val message = fragment.getString(R.string.dialog_getting_printer_information_message)
        // The title and message travel as dialog arguments. The dialog is shown under the tag
        // dialog_fetch in the child fragment manager.
        val dialog = SearchingProgressDialogFragment()
        val args = Bundle()
        args.putString("key_arg_dialog_title", title)
        args.putString("key_arg_dialog_msg", message)
        dialog.setArguments(args)
        dialog.show(fragment.childFragmentManager, "dialog_fetch")
            }

            1 -> {
        val fragment = target as SelectFragment
        AlertDialogBuilder(fragment.mainActivity)
            .setMessage(R.string.dialog_error_unregister_ap)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
            }
        }
    }
}
