/*
 * Queries the printer's activation state off the main thread. It then reports the result to
 * SelectFragmentViewModel by logging a subscription status and sending a matching chatbot event.
 * Each of the three outcomes pairs one status string with one event, and the status is always
 * logged before the event is sent.
 */
package app.viewmodel2

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zenlevan.ActivationState
import zenlevan.ConfirmActivationAction
import zenlevan.PrinterConnectionInfo

/**
 * Coroutine body of SelectFragmentViewModel.checkActivationForZenleVan.
 */
internal class CheckActivationCoroutine(
    private val printer: PrinterDevice,
    private val selectViewModel: SelectFragmentViewModel,
) {
    suspend fun checkActivation() {
        val connectionInfo = PrinterConnectionInfo(printer)
        // The activation query runs on the IO dispatcher
        when (withContext(Dispatchers.IO) { ConfirmActivationAction(connectionInfo)() }) {
            is ActivationState.Activated -> {
                selectViewModel.logSubscriptionStatus(
                    printer = printer,
                    status = "activate")
                selectViewModel.sendEventWithPreprocess(
                    SelectFragmentViewModel.ChatbotEvent.SuccessZenleVanStatusCheck
                )
            }
            is ActivationState.Inactivated -> {
                selectViewModel.logSubscriptionStatus(
                    printer = printer,
                    status = "inactivate")
                selectViewModel.sendEventWithPreprocess(
                    SelectFragmentViewModel.ChatbotEvent.FailureZenleVanStatusCheck
                )
            }
            else -> {
                selectViewModel.logSubscriptionStatus(
                    printer = printer,
                    status = "unacquired")
                selectViewModel.sendEventWithPreprocess(
                    SelectFragmentViewModel.ChatbotEvent.ShouldFixPrinterNetworkAfterCheckActivation
                )
            }
        }
    }
}
