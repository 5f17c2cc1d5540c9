/*
 * Handles a click by switching on the type given at construction and casting the untyped target to
 * the class that branch needs, so type and target must match or the cast throws
 * ClassCastException. Type 0 queues a reset event on the add-function screen's state, type 1
 * checks the printer from the printer function menu, and any other value clears a chatbot signal.
 */
package app.ui.handlers

import android.view.View
import app.viewmodel2.AddFunctionViewModel.FunctionEvent.ResetEvent
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update
import printer.flow.ActivityCallbackAdapter

/**
 * 標準的なアクションボタンクリックリスナー。
 * type フィールドで処理を分岐する。
 */
class ActionClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            TYPE_ADD_FUNCTION_RESET -> {
                target as AddFunctionActivity
                // Appends ResetEvent after any events already pending, and update stores a copy of
                // the state holding that longer list.
                val events = target.viewModel.stateFlow.value.events + ResetEvent
                target.viewModel.stateFlow.update {
                    it.copy(events = events)
                }
            }
            TYPE_PRINTER_FUNCTION_WINTER -> {
                target as PrinterFunctionMenuActivity
                val printer = target.mPrinter
                // Returns early only when the printer is a PrinterDevice with connectionType 2 and
                // ensureLocationPermission() reports true. Every other case falls through to the
                // checks below.
                if (printer is PrinterDevice &&
                    printer.connectionType == 2 &&
                    target.ensureLocationPermission()
                ) {
                    return
                }
                val currentPrinter = target.mPrinter
                if (currentPrinter !is PrinterDevice) {
                    target.openNetworkDiagnosis()
                } else {
                    target.checkConnectionAndRun(currentPrinter, ActivityCallbackAdapter(target, 3), 4, false, true)
                }
            }
            else -> { // TYPE_CHATBOT_DISMISS_ERROR2
                target as ChatbotSignals
                target.signal35.postValue(null)
            }
        }
    }

    companion object {
        const val TYPE_ADD_FUNCTION_RESET = 0
        const val TYPE_PRINTER_FUNCTION_WINTER = 1
        const val TYPE_CHATBOT_DISMISS_ERROR2 = 2
    }
}
