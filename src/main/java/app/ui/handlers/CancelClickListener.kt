/*
 * Routes a view click by kind to one of three actions. It cancels an AlertDialog, marks the
 * chatbot as closed by the user and shows its icon (the reverse of ButtonClickListener kind 1), or
 * logs a tap and opens the promotion link. Target must be of the type its kind casts to.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.view.View
import app.analytics.AnalyticsLogger
import app.renneria.cpc.CreativeParkLinks
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class CancelClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind){
            0 ->{ (target as AlertDialog). cancel() }
            1 ->{
                ( (target as SelectFragment).printerListViewModel).let {
                    it.chatbotStatusManager.setUserClosedChatbot(true)
                    it.sendEvent(SelectFragmentViewModel.ChatbotEvent.OpenChatbotIcon)
                }
            }
            else ->{
                val handler = target as FunctionItemClickHandler
                AnalyticsLogger.logEventWithPrinter("cp_button_tap", handler.currentPrinter)
                handler.openUrl(CreativeParkLinks.promotionUrl)
            }
        }


    }
}
