/*
 * Fetches an access token for cpcId and, from the token result and the shared session value, moves
 * the EULA screen on by posting events to the presenter. A token for a different account resets
 * every IjCs printer's CPC navigation fields, clears the stored CPC state and tokens, and runs the
 * logout use case. Enhanced scan and cloud sessions instead check whether the given printer is
 * registered, and other sessions react to token success or failure. The session and registered
 * values from CpcState2 are shared and are read and written here, and several exits set session
 * back to null.
 */
package app.viewmodel2

import app.cpc2.AccessTokenHolder
import app.cpc2.PrinterRegistrationChecker
import app.cpc2.RegistrationResult
import app.cpc2.TokenResult
import app.cpc2.CpcState2.registered
import app.cpc2.CpcState2.session
import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import java.time.LocalDate
import printer.Printer
import printer.registration.PrinterRegistrar

/**
 * printer may be null; the registration branch then handles it the same as a printer that is not
 * an IjCsPrinterExtension.
 */
class HandlingCpcStateCoroutine(
    private val cpcGateway: CpcPrinterRepository,
    private val cpcId: String,
    private val settingsStore: RenneRiaTokenManager,
    private val printerManager: PrinterRegistrar,
    private val deleteUseCase: MonitoringNotificationCommunicationUseCase,
    private val presenter: EulaActivityViewModel,
    private val printer: Printer?,
) {
    /**
     * Must be called from a coroutine. Every branch that matches posts HideProgress before any
     * other event, so the progress indicator closes before the next dialog or navigation.
     */
    suspend fun run() {
        val tokenResult = cpcGateway.fetchAccessToken(cpcId)
        // Enhanced scan and cloud sessions go on to the printer registration check whatever the token result
        val checksRegistration = session == AccessTokenHolder.ENHANCED_SCAN || session == AccessTokenHolder.CLOUD
        // A different-account token is checked first, so it wins even for enhanced scan and cloud
        // sessions.
        when {
            tokenResult == TokenResult.TokenDifferentAccount -> {
                // Every printer that is an IjCsPrinterExtension gets navigation state 1 and
                // today's date as an ISO yyyy-MM-dd string, then is passed to connect; other
                // printers are skipped.
                printerManager.printerManager.printers.forEach { device ->
                    if (device !is IjCsPrinterExtension) return@forEach
                    device.cpcNavigationState = 1
                    device.cpcNavigationDate = LocalDate.now().toString()
                    printerManager.connect(device)
                }
                // Clears the gateway state and the saved tokens before the CpcLogout use case
                // runs; session is left unchanged in this branch.
                cpcGateway.clearState()
                cpcGateway.reset()

                settingsStore.clearTokens()
                deleteUseCase.execute(TriggerType.CpcLogout)

                presenter.postEvent(EulaEventsHandler.HideProgress)
                presenter.postEvent(EulaEventsHandler.ShowLoginComplete)
            }
            checksRegistration -> {
                // A null printer also fails this type check and is reported as unsupported.
                if (printer !is IjCsPrinterExtension) {
                    presenter.postEvent(EulaEventsHandler.HideProgress)
                    presenter.postEvent(EulaEventsHandler.ShowPrinterUnsupported)
                    session = null
                } else {
                    when (PrinterRegistrationChecker(printer).checkRegistration(cpcGateway)) {
                        RegistrationResult.Registered -> {
                            presenter.postEvent(EulaEventsHandler.HideProgress)
                            // The session test is repeated against its current value, so
                            // registered follows whatever session holds at this point.
                            if (cpcGateway.isLoggedIn()) {
                                if (session == AccessTokenHolder.ENHANCED_SCAN || session == AccessTokenHolder.CLOUD) {
                                    registered = true
                                } else {
                                    registered = false
                                }
                                presenter.postEvent(EulaEventsHandler.NavigateNext)
                            } else {
                                // When not logged in, the stored RenneRia record decides the next
                                // step: with none, move on; with one, ask for login, prefilled
                                // with its email and scan-only when the session is ENHANCED_SCAN.
                                val persistedId = cpcGateway.getRenneRia()
                                if (persistedId == null) {
                                    presenter.postEvent(EulaEventsHandler.NavigateNext)
                                    session = null
                                } else {
                                    val scanOnly = session == AccessTokenHolder.ENHANCED_SCAN
                                    presenter.postEvent(
                                        EulaEventsHandler.ShowCanonLogin(
                                            scanOnly,
                                            persistedId.email
                                        )
                                    )
                                    session = null
                                }
                            }
                        }
                        RegistrationResult.Unregistered -> {
                            presenter.postEvent(EulaEventsHandler.HideProgress)
                            // session is read before it is cleared so the event carries the value
                            // it had beforehand.
                            val openedBy = session
                            presenter.postEvent(EulaEventsHandler.ShowUnregisteredPrinter(openedBy))
                            session = null
                        }
                        RegistrationResult.FailureGettingList -> {
                            session = null
                            presenter.postEvent(EulaEventsHandler.HideProgress)
                            presenter.postEvent(EulaEventsHandler.ShowListFetchError)
                        }
                    }
                }
            }
            // checksRegistration was false, so session was neither ENHANCED_SCAN nor CLOUD when
            // read, and registered ends up false unless session has changed since.
            tokenResult is TokenResult.TokenSuccess -> {
                presenter.postEvent(EulaEventsHandler.HideProgress)
                cpcGateway.setLoggedIn(true)
                if (session == AccessTokenHolder.ENHANCED_SCAN || session == AccessTokenHolder.CLOUD) {
                    registered = true
                } else {
                    registered = false
                }
                presenter.postEvent(EulaEventsHandler.NavigateNext)
            }
            // Token failures leave session and the logged-in flag untouched.
            tokenResult == TokenResult.GetTokenFailure -> {
                presenter.postEvent(EulaEventsHandler.HideProgress)
                presenter.postEvent(EulaEventsHandler.ShowRetryDialog)
            }
            tokenResult == TokenResult.GetUserInfoFailure -> {
                presenter.postEvent(EulaEventsHandler.HideProgress)
                presenter.postEvent(EulaEventsHandler.ShowUserInfoError)
            }
        }
    }
}
