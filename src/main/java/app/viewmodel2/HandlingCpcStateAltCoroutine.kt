/*
 * Fetches an access token for the printer name and turns the outcome into events for the EULA view
 * model. On success, CpcPrinterStatusUpdateUseCase refreshes the registered printers, then
 * progress is dismissed and either a fetch error or the finish screen is shown. When the token
 * belongs to a different account, the CPC printers are reset and reconnected, repository state and
 * stored tokens are cleared, and a CpcLogout monitoring trigger is sent. The other failures
 * dismiss progress and show a refused or unknown message.
 */
package app.viewmodel2

import app.cpc.CpcPrinterStatusUpdateUseCase
import app.cpc2.TokenResult
import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import java.time.LocalDate
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

class HandlingCpcStateAltCoroutine(
    private val printerManager: PrinterRegistrar,
    private val monitoringSettings: MonitoringNotificationCommunicationUseCase,
    private val printerName: String,
    private val cpcStorage: RenneRiaTokenManager,
    private val cpcRepository: CpcPrinterRepository,
    private val extension: IjCsPrinterExtension,
    private val eventSink: EulaActivityViewModel,

    ) {
    suspend fun run() {
        val tokenResult = cpcRepository.fetchAccessToken(
            printerName
        )
        if (tokenResult is TokenResult.TokenSuccess) {
            val result = CpcPrinterStatusUpdateUseCase(
                extension,
                cpcRepository,
                cpcStorage,
                printerManager
            ).fetchCpcRegisteredPrinterAndUpdate()
            // Progress is dismissed only after the status update returns, so the dialog stays up
            // for the whole fetch.
            eventSink.handle(
                EulaEventsHandler.DismissProgress
            )
            if (result == CpcPrinterStatusUpdateUseCase.FetchResult.FetchError) {
                eventSink.handle(
                    EulaEventsHandler.ShowFetchError
                )
            } else {
                eventSink.handle(
                    EulaEventsHandler.ShowFinish
                )
            }
        } else {
            // The TokenSuccess arm below can never run because the if has already handled that
            // case. It only makes the when cover every TokenResult.
            when (tokenResult) {
                TokenResult.TokenDifferentAccount -> {
                    // Only printers that are IjCsPrinterExtension are changed. Each one gets
                    // navigation state 1 and today's date in ISO yyyy-MM-dd form, and is then
                    // passed back through connect.
                    for (printer in printerManager.printerManager.printers) {
                        if (printer is IjCsPrinterExtension) {
                            printer.cpcNavigationState = 1
                            printer.cpcNavigationDate =
                                LocalDate.now().toString()
                            printerManager.connect(printer)
                        }
                    }

                    // The cleanup runs after the printers are updated. Repository state, then the
                    // repository itself, then the stored tokens are cleared before logout is
                    // reported to monitoring.
                    cpcRepository.clearState()
                    cpcRepository.reset()
                    cpcStorage.clearTokens()
                    monitoringSettings.execute(TriggerType.CpcLogout)
                    eventSink.handle(
                        EulaEventsHandler.DismissProgress
                    )

                    eventSink.handle(
                        EulaEventsHandler.Finish
                    )
                }
                TokenResult.GetTokenFailure -> {
                    eventSink.handle(
                        EulaEventsHandler.DismissProgress
                    )
                    eventSink.handle(
                        EulaEventsHandler.ShowRefused
                    )
                }
                TokenResult.GetUserInfoFailure -> {
                    eventSink.handle(
                        EulaEventsHandler.DismissProgress
                    )
                    eventSink.handle(
                        EulaEventsHandler.ShowUnknown
                    )
                }
                is TokenResult.TokenSuccess -> {

                }
            }
        }
    }

}
