/*
 * Cancels CPC for the named printer through CancelCpcUseCase after authentication, then maps each
 * CancelCpcResult to one event on the EULA view model. The cancel call runs on the IO dispatcher.
 * Progress is dismissed once it returns and before any result event. Failure results become
 * ShowFailure events with a matching FailureType. LoginNeeded and UpdateAccessTokenFailure lead to
 * the login screen. A different account triggers the same printer reset, token clearing and
 * CpcLogout trigger used when a token fetch finds another account, followed by Finish.
 */
package app.viewmodel2

import app.cpc.CancelCpcUseCase
import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import java.time.LocalDate
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar

class HandlingCpcStateCoroutine2(
    private val printerManager: PrinterRegistrar,
    private val monitoringSettings: MonitoringNotificationCommunicationUseCase,
    private val printerName: String,
    private val cpcStorage: RenneRiaTokenManager,
    private val cpcRepository: CpcPrinterRepository,
    private val extension: IjCsPrinterExtension,
    private val eventSink: EulaActivityViewModel,

    ) {
    suspend fun run() {
        val cancelUseCase = CancelCpcUseCase(
            extension,
            cpcRepository,
            cpcStorage,
            printerManager
        )
        // withContext moves the blocking cancel call onto Dispatchers.IO, and run resumes on the
        // caller's dispatcher before any event is sent.
        val result: CancelCpcUseCase.CancelCpcResult = withContext(Dispatchers.IO) {
            cancelUseCase.cancelCpcAfterAuthentication(printerName)
        }
        // DismissProgress is sent once for every result here, so none of the branches below
        // repeats it.
        eventSink.handle(
            EulaEventsHandler.DismissProgress
        )
        when (result) {
            CancelCpcUseCase.CancelCpcResult.CancelFailure -> {
                eventSink.handle(
                    EulaEventsHandler.ShowFailure(
                        EulaActivityViewModel.FailureType.CancelFailure
                    )
                )
            }
            CancelCpcUseCase.CancelCpcResult.RenneRiaFetchFailure -> {
                eventSink.handle(
                    EulaEventsHandler.ShowFailure(
                        EulaActivityViewModel.FailureType.RenneRiaFetchFailure
                    )
                )
            }
            // Each IjCsPrinterExtension printer gets navigation state 1 and today's ISO date, and
            // is then reconnected. After that the repository and tokens are cleared and logout is
            // reported. Finish follows without a second DismissProgress.
            CancelCpcUseCase.CancelCpcResult.DifferentAccount -> {
                for (printer in printerManager.printerManager.printers) {
                    if (printer is IjCsPrinterExtension) {
                        printer.cpcNavigationState = 1
                        printer.cpcNavigationDate =
                            LocalDate.now().toString()
                        printerManager.connect(printer)
                    }
                }

                cpcRepository.clearState()
                cpcRepository.reset()
                cpcStorage.clearTokens()
                monitoringSettings.execute(TriggerType.CpcLogout)
                eventSink.handle(
                    EulaEventsHandler.Finish
                )
            }
            CancelCpcUseCase.CancelCpcResult.FetchRefreshTokenFailure -> {
                eventSink.handle(
                    EulaEventsHandler.ShowFailure(
                        EulaActivityViewModel.FailureType.FetchRefreshTokenFailure
                    )
                )
            }
            CancelCpcUseCase.CancelCpcResult.GetPrinterListFailure -> {
                eventSink.handle(
                    EulaEventsHandler.ShowFailure(
                        EulaActivityViewModel.FailureType.GetPrinterListFailure
                    )
                )
            }
            // Any LoginNeeded and UpdateAccessTokenFailure both lead to the login screen. The
            // LoginNeeded payload is not read.
            is CancelCpcUseCase.CancelCpcResult.LoginNeeded,
            CancelCpcUseCase.CancelCpcResult.UpdateAccessTokenFailure -> {
                eventSink.handle(
                    EulaEventsHandler.ShowLogin
                )
            }
            // Success also goes out as ShowFailure, carrying FailureType.Success, so the receiver
            // tells it apart by type alone.
            CancelCpcUseCase.CancelCpcResult.Success -> {
                eventSink.handle(
                    EulaEventsHandler.ShowFailure(
                        EulaActivityViewModel.FailureType.Success
                    )
                )
            }
        }

    }

}
