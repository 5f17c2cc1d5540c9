/*
 * Click listener whose outer is typed as a context-menu listener and cast to AlertDialog or
 * SelectFragment, depending on fragment. For the chatbot tap, it either asks for an app update
 * dialog or logs the tap and starts a launch request.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.os.Bundle
import android.view.View

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import printer.IjPrinter
import app.printer.flow.HomeTrigger
import app.analytics.AnalyticsLogger
import app.viewmodel2.SelectFragmentViewModel

// kind 0 cancels the dialog; otherwise handles the chatbot icon tap of SelectFragment
class DialogClickListener4(private val outer: View.OnCreateContextMenuListener, private val fragment: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment == 0) {
            val dialog = outer as AlertDialog
            dialog.cancel()
            return
        }
        val f = outer as SelectFragment
        val printer = f.printer
        // Printers that are not IjPrinter, including null, make the tap do nothing.
        if (printer is IjPrinter) {
            val viewModel = f.printerListViewModel
            // When this check returns true, only the update event is sent; no analytics and no
            // launch request follow.
            if (SelectFragmentViewModel.isSupportCpcVersion(printer)) {
                viewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowRecommendAppVersionUpdateDialog())
            } else {
                val bundle = Bundle()
                bundle.putString("printer_name", printer.getModelName())
                bundle.putString("pdr", printer.getPdrID())
                AnalyticsLogger.logEvent("chatbot_icon_tap", bundle)
                viewModel.startLaunchRequest(printer, HomeTrigger.IconTap, null)
            }
        }
    }
}
