/*
 * Routes a tap by mode: 0 shows the function dialog with a presenter callback tagged 1, and any
 * other value tries to open Photo Layout through a VIEW intent. Both launch outcomes add a history
 * entry with the printer's display model name and then call initStorage. Only a failed launch also
 * shows a dialog offering install or cancel.
 */
package app.printer.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics.AnalyticsLogger
import app.callback.PresenterDialogCallback
import app.dialog3.UnsupportedFunctionDialogFragment
import app.printer.notify.PrinterSettings
import app.printer.select2.DialogChoiceListener
import app.dialog.AlertDialogBuilder
import app.ui.handlers.EmptyDialogClickListenerB
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Click listener for the function dialog and the Photo Layout launch.
 *
 * @param presenter the FunctionItemClickHandler
 * @param mode 0 = show the function dialog, otherwise launch Photo Layout
 */
class LaunchClickListener(
    val presenter: FunctionItemClickHandler,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> handleSplCheckClick()
            else -> handleSplLaunchClick()
        }
    }

    // Shows the function dialog.
    private fun handleSplCheckClick() {
        val dialog = UnsupportedFunctionDialogFragment()
        val fm = presenter.getActivity().getSupportFragmentManager()
        dialog.showIfSupported(fm, PresenterDialogCallback(presenter, 1))
    }

    // SPL launch: launch Photo Layout app, show error dialog if not installed.
    internal fun handleSplLaunchClick() {
        val activity = presenter.getActivity()
        val device = presenter.getCurrentPrinter()
        AnalyticsLogger.logEventWithPrinter("spl_button_tap", device)
        try {
            val launchUri = Uri.parse("example.photolayout://")
            // startActivity throws ActivityNotFoundException when no app handles the URI, which is
            // how a missing Photo Layout app is detected; the success history is written only
            // after it returns.
            activity.startActivity(Intent("android.intent.action.VIEW", launchUri))
            val settings = PrinterSettings.getInstance()
            val modelName = PrinterSettings.getModelDisplayName(device)
            // The history entry is written before initStorage in both branches.
            settings.addHistory(1, "ShowTopSPLInstalled", modelName)
            settings.initStorage()
        } catch (e: ActivityNotFoundException) {
            val settings = PrinterSettings.getInstance()
            val modelName = PrinterSettings.getModelDisplayName(device)
            settings.addHistory(1, "ShowTopSPLNotInstall", modelName)
            settings.initStorage()
            val dialog = AlertDialogBuilder(activity)
                .setTitle(null)
                .setMessage(activity.getString(R.string.MID_SPL_NOT_INSTALLED))
                .setPositiveButton(R.string.MID_INSTALL, DialogChoiceListener(presenter, 1))
                .setNegativeButton(R.string.MID_CANCEL, EmptyDialogClickListenerB())
                .create()
            dialog.show()
        }
    }
}
