/*
 * Fetches the registered printers for the printer's pdrID on the IO dispatcher and updates local
 * printer state according to the list it gets back. An empty list triggers a full reset: every
 * IjCsPrinterExtension in the printer manager gets navigation state 1 and today's date and is
 * reconnected, then repository state and tokens are cleared and a CpcLogout notification is sent.
 * A list holding the printer's productSerialnumber changes nothing. Any other list updates and
 * connects only the selected printer and then sets the access token from its MAC address.
 */
package app.cpc

import app.cpc2.CpcRegisteredPrinters
import app.cpc2.PrinterCpcService
import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar
import java.time.LocalDate

class CpcPrinterStatusUpdateUseCase(
    private val printer: IjCsPrinterExtension,
    private val renneRiaRepository: PrinterCpcService,
    private val renneRiaAuthenticationManager: RenneRiaTokenManager,
    private val printerManagerApplicationService: PrinterRegistrar
) {

    sealed interface FetchResult {
        data object FetchError : FetchResult

        /**
         * 選択プリンタが登録済
         */
        data object SelectedPrinterIsContained : FetchResult

        /**
         * 選択プリンタが未登録
         */
        data object SelectedPrinterIsNotContained : FetchResult

        /**
         * 登録プリンタなし
         */
        data object Empty : FetchResult
    }

    /**
     * The return type is inferred as FetchResult from the when below. Each branch yields exactly
     * one variant.
     */
    suspend fun fetchCpcRegisteredPrinterAndUpdate() = withContext(Dispatchers.IO) {
        // Inside with(cpcServices) blocks, names resolve to these CpcServices properties, which
        // are the same objects this class holds.
        val cpcServices = CpcServices(
            renneRiaRepository,
            renneRiaAuthenticationManager,
            printerManagerApplicationService,
        )

        when (val registeredPrinterResult =
            renneRiaRepository.fetchRegisteredPrinters(printer.pdrID)) {
            is CpcRegisteredPrinters.RegisteredPrintersSuccess -> {
                // isEmpty and contains below apply to registeredPrinterList through this receiver.
                with(registeredPrinterResult.registeredPrinterList) {
                    when {
                        // The empty check must come first, because an empty list also fails
                        // contains and would otherwise fall to the else branch.
                        isEmpty() -> {
                            with(cpcServices) {
                                printerManagerApplicationService.printerManager.getPrinters()
                                    .forEach { printer ->
                                        if (printer is IjCsPrinterExtension) {
                                            printer.cpcNavigationState = 1

                                            // LocalDate.toString gives the ISO-8601 year-month-day
                                            // form.
                                            printer.cpcNavigationDate =
                                                LocalDate.now().toString()

                                            printerManagerApplicationService.connect(
                                                printer
                                            )
                                        }
                                    }

                                // Printers are updated first, then repository state, then tokens
                                // are cleared, and only after that is the logout notification
                                // sent.
                                renneRiaRepository.clearState()
                                renneRiaRepository.reset()
                                renneRiaAuthenticationManager.clearTokens()
                                MonitoringNotificationCommunicationUseCase().execute(
                                    TriggerType.CpcLogout
                                )

                                FetchResult.Empty
                            }
                        }

                        // Matched by productSerialnumber. In this case no printer state, token or
                        // notification is touched.
                        contains(printer.productSerialnumber) -> {
                            FetchResult.SelectedPrinterIsContained
                        }

                        else -> {
                            with(cpcServices) {
                                (printerManagerApplicationService.getSelectedPrinter() as? IjCsPrinterExtension)?.let {
                                    it.cpcNavigationState = 1

                                    it.cpcNavigationDate =
                                        LocalDate.now().toString()

                                    printerManagerApplicationService.connect(it)
                                    // Runs after connect, keyed by the selected printer's MAC
                                    // address.
                                    renneRiaRepository.setAccessToken(it.macAddress)
                                }

                                FetchResult.SelectedPrinterIsNotContained
                            }
                        }
                    }
                }
            }

            // A failed fetch changes no state.
            CpcRegisteredPrinters.RegisteredPrintersFailure -> FetchResult.FetchError
        }
    }
}
