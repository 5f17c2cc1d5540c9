/*
 * Runs one of three click actions chosen by id, casting target to the type that action needs: id 0
 * restarts the chatbot scenario, id 1 calls the ask-me-later handler, and any other id starts a
 * printer flow. A target of the wrong type for its id throws ClassCastException at the cast.
 */
package chat.screen

import app.chatbot.message.RestartScenario
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.ChatbotViewModel
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.flow.ResolveIpCallbackAdapter

class DispatchAction(val target: Any, val id: Int) : Function0<Unit> {
    override fun invoke() {
        when (id) {
            0 -> {
                val viewModel = target as ChatbotViewModel
                // Messages are cleared before the restart is queued, so they are gone whether or
                // not the send works.
                viewModel.clearMessages()
                // trySend does not suspend and fails when the channel is full or closed; in that
                // case activeJobs goes back to 0 and the indicators are removed.
                if (viewModel.actionChannel.trySend(RestartScenario).isFailure) {
                    viewModel.activeJobs.set(0)
                    viewModel.removeIndicators()
                }
            }
            1 -> {
                (target as CpcNavigationViewModel).onAskMeLaterClick()
            }
            else -> {
                val handler = target as FunctionItemClickHandler
                val printer = handler.currentPrinter
                val isSky3Enable =
                    if (printer is IjCsPrinterExtension) {
                        val sky3Enabled =
                            try {
                                printer.isEnabledSky3
                            } catch (e: Exception) {
                                false
                            }
                        // Sky3 must be enabled and pdrID must differ from "7"; printers that are
                        // not IjCsPrinterExtension are never treated as Sky3.
                        sky3Enabled && "7" != printer.pdrID
                    } else {
                        false
                    }
                // With Sky3 on, startAuthFlow runs at once; otherwise checkConnectionAndRun checks
                // the connection first and reports back through a ResolveIpCallbackAdapter
                // wrapping the same handler.
                if (isSky3Enable) {
                    handler.startAuthFlow(printer as PrinterDevice, true)
                } else {
                    handler.activity.checkConnectionAndRun(
                        handler.currentPrinter as PrinterDevice,
                        ResolveIpCallbackAdapter(handler),
                        3,
                        true,
                        false,
                    )
                }
            }
        }
    }
}
