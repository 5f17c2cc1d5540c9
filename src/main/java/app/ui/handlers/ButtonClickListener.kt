/*
 * Routes a view click to one of three actions chosen by kind, casting target to the type that
 * action needs: closing the settings dialog, hiding the chatbot icon, or a nengajo launch. Each
 * kind must be paired with a target of the matching type, or the click throws ClassCastException.
 */
package app.ui.handlers

import android.view.View
import app.analytics.AnalyticsLogger
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class ButtonClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind){
            0 ->{
                val activity = target as AppSettingsActivity
                // Set before the cancel so that anything reacting to the cancellation already sees
                // the new value; dialog!! throws if no dialog is stored.
                activity.pendingIndex = 2
                activity.dialog!!.cancel()
            }
            1 ->{
                ((target as SelectFragment).printerListViewModel) .let {
                    it.chatbotStatusManager.setUserClosedChatbot(false)
                    it.sendEvent(SelectFragmentViewModel.ChatbotEvent.CloseChatbotIcon)
                }
            }
            else ->{
                val handler = target as FunctionItemClickHandler
                var printer = handler.currentPrinter
                AnalyticsLogger.logEventWithPrinter("nengajo_button_tap", printer)
                // A null printer also fails this check, so the nengajo screen opens without a
                // connection check.
                if (printer !is PrinterDevice) {
                    handler.launchNengajo()
                    return
                }
                val callback = ConnectionCallback(handler, 2)
                handler.activity.checkConnectionAndRun(printer, callback, 3, false, false)
            }
        }
    }

}
