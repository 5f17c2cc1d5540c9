/*
 * Handles clicks on several screens by switching on the type given at construction and casting the
 * untyped target to that branch's class, which must match or the cast throws. Type 0 queues an add
 * event for checked hidden functions, and type 1 reports a result and opens a URL built from the
 * printer in a browser. Type 2 clears a chatbot signal, and any other value shows an OK/Cancel
 * dialog for the tapped entry of the printer selection list.
 */
package app.ui.handlers

import android.net.Uri
import android.view.View
import app.media.PrinterNameUtil
import app.prefs.CredentialStore
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer.select2.PrinterRemoveListener
import app.printer.select2.TrimCancelClickListener
import app.printer3.ResultReporter
import app.dialog.AlertDialogBuilder
import app.viewmodel2.AddFunctionViewModel.FunctionEvent.AddEvent
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update

/**
 * View を引数に取るクリックリスナー。
 * type フィールドで処理を分岐する。
 */
class ViewClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            TYPE_ADD_FUNCTION_ADD -> {
                target as AddFunctionActivity
                val stateFlow = target.viewModel.stateFlow
                // チェックされた位置の機能だけを追加対象にする
                val selectedItems = stateFlow.value.hiddenFunctions
                    .filterIndexed { index, _ -> index in stateFlow.value.checkedPositions }
                // Keeps each hidden function whose index is in checkedPositions: with hidden [A,
                // B, C] and checked {0, 2} the event carries [A, C]. Positions past the end match
                // nothing, and with nothing checked an AddEvent with an empty list is still
                // queued.
                val events = stateFlow.value.events + AddEvent(selectedItems)
                stateFlow.update {
                    it.copy(events = events)
                }
            }
            TYPE_PRINTER_FUNCTION_ESTIMATE2 -> {
                target as PrinterFunctionMenuActivity
                // mPrinter must be a PrinterDevice here, or this cast throws, including when it is
                // null.
                val printer = target.mPrinter as PrinterDevice

                // Report
                ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "ShowMoreMovieAssist", 1)

                // The arguments fill the loadPaperUrl format by position: OS version, model
                // name, pdrID, then OS version and model name twice more. Reordering them changes
                // the URL.
                val url = String.format(ServerUrls.loadPaperUrl,
                    ServerUrls.osVersion, PrinterNameUtil.getModelName(printer), printer.pdrID,
                    ServerUrls.osVersion, PrinterNameUtil.getModelName(printer),
                    ServerUrls.osVersion, PrinterNameUtil.getModelName(printer))

                target.browserLauncher.launchBrowser(Uri.parse(url))
            }
            TYPE_CHATBOT_DISMISS_ERROR -> {
                target as ChatbotSignals
                target.signal36.postValue(null)
            }
            else -> { // TYPE_PRINTER_SELECT_ITEM_CLICK
                target as PrinterSelectFragment
                // Each item view's tag must hold its Int index into mPrinterList. A missing or
                // non-Int tag makes the cast throw, and an out-of-range index throws on the
                // lookup.
                val card = v.tag as Int
                val currentPrinter = target.mPrinterList[card]
                val isCurrentPrinter = currentPrinter == target.registrar.getSelectedPrinter()
                val builder = AlertDialogBuilder(target.context)
                // store is null when the fragment has no context, and it is passed on to
                // PrinterRemoveListener as null.
                val store = target.context?.let { CredentialStore(it) }

                // The notice message is used only when trimming is on and the tapped printer
                // equals the selected one. Every other case uses the change-printer message, and
                // both buttons receive isCurrentPrinter.
                if (target.flgTrimming && isCurrentPrinter) {
                    builder.setMessage(R.string.ms_print_set_notice)
                } else {
                    builder.setMessage(R.string.sm_print_msg_ask_change_printer)
                }
                builder.setPositiveButton(R.string.and_button_ok, PrinterRemoveListener(isCurrentPrinter, target, card, currentPrinter, store))
                    .setNegativeButton(R.string.and_button_cancel, TrimCancelClickListener(target, isCurrentPrinter))
                builder.create().show()
            }
        }
    }

    companion object {
        const val TYPE_ADD_FUNCTION_ADD = 0
        const val TYPE_PRINTER_FUNCTION_ESTIMATE2 = 1
        const val TYPE_CHATBOT_DISMISS_ERROR = 2
        const val TYPE_PRINTER_SELECT_ITEM_CLICK = 3
    }
}
