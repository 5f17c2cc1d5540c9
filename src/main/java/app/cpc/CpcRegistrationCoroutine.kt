/*
 * Runs one printer registration attempt for the owner use case and turns it into a
 * RegistrationStatus. It takes the repository, printer and entry point from the owner and loads
 * the stored printer details. It checks the account token unless the entry point is service
 * navigation, reads the printer's registration state, and probes connectivity on the IO
 * dispatcher, logging the probe result. When needed it registers the printer, and in some cases it
 * requests a registration URL through EisHelper. The entry point decides which steps run and which
 * status variant comes back. The loaded details object is changed along the way and saved in the
 * finally block whatever the outcome.
 */
package app.cpc

import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.cpc.CpcServiceRegistrationUseCase.RegistrationStatus
import app.cpc2.AccessTokenHolder
import app.cpc2.CpcState2
import app.cpc2.PrinterRegistrationChecker
import app.cpc2.RegisterAccountResult
import app.cpc2.RegistrationResult
import app.cpc2.TokenResult
import app.printer2.ConnectivityResult
import app.printer2.getPrinterConnectivity
import app.printer2.PrinterTarget
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.ij.libeishelper.EisHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * registrationToken is used only for the access token check. The owner supplies the repository,
 * the printer, the entry point, event logging and printer saving.
 */
class CpcRegistrationCoroutine(
    private val owner: CpcServiceRegistrationUseCase,
    private val registrationToken: String
) {
    suspend operator fun invoke(): RegistrationStatus {
        val cpcRepository = owner.cpcRepository
        val printer = owner.printer
        val entryPoint = owner.entryPoint
        // The MAC address is the key used to look up the stored CPC details.
        val macAddress = printer.getMacAddress()

        // With no stored details for this MAC address, nothing is checked, registered or saved,
        // and the attempt fails as a failed registration does.
        val cpcPrinterDetails = cpcRepository.getPrinterDetails(macAddress)
            ?: return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationFailedChatUi else RegistrationStatus.CpcRegistrationFailed
        // Any exception but cancellation from here on becomes RegistrationFailed, even for the chat
        // UI entry point; cancellation is rethrown.
        return try {
            val isServiceNavigation = entryPoint == AccessTokenHolder.CEL_SERVICE_NAVIGATION
            // The account check is skipped when coming from the service navigation
            if (!isServiceNavigation) {
                // Only TokenSuccess lets the attempt continue. Each failure logs its own reason
                // and returns at once.
                when (cpcRepository.fetchAccessToken(registrationToken)) {
                    is TokenResult.TokenSuccess -> {
                    }
                    TokenResult.GetTokenFailure -> {
                        owner.logRegistrationEvent("failure", "get_user_info_token_error", null)
                        return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationFailedChatUi else RegistrationStatus.CpcRegistrationFailed
                    }
                    TokenResult.GetUserInfoFailure -> {
                        owner.logRegistrationEvent("failure", "get_user_info_error", null)
                        return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationFailedChatUi else RegistrationStatus.CpcRegistrationFailed
                    }
                    TokenResult.TokenDifferentAccount -> {
                        owner.logRegistrationEvent("failure", "another_account_error", null)
                        return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.DifferentAccountChatUi else RegistrationStatus.DifferentAccount
                    }
                }
            }
            val printerRegistrationChecker = PrinterRegistrationChecker(printer)
            // A failure to get the device list is tolerated only for service navigation, where the
            // status becomes UNKNOWN. Other entry points log the failure and stop.
            val cpcRegistrationStatus = when (printerRegistrationChecker.checkRegistration(cpcRepository)) {
                RegistrationResult.Registered -> EisHelper.CpcRegistrationStatus.REGISTERED
                RegistrationResult.Unregistered -> EisHelper.CpcRegistrationStatus.NOT_REGISTERED
                RegistrationResult.FailureGettingList -> {
                    if (!isServiceNavigation) {
                        owner.logRegistrationEvent("failure", "get_cpc_registered_device_list_error", null)
                        return RegistrationStatus.GetCpcRegisteredDeviceListFailed
                    }
                    EisHelper.CpcRegistrationStatus.UNKNOWN
                }
            }
            val printerTarget = PrinterTarget(printer)
            // The probe runs on the IO dispatcher instead of the caller's dispatcher.
            val connectivityResult = withContext(Dispatchers.IO) { getPrinterConnectivity(printerTarget) }
            val modelName = printer.getModelName()
            val pdrId = printer.getPdrID()
            val result = if (connectivityResult == ConnectivityResult.Success) "success" else "failure"
            val connectionType = PrinterLabels.getNetworkConnectionType(printer)
            // Maps the probe outcome to the analytics reason. For example, TimeoutError logs
            // result "failure" with reason "timeout", while Success logs a null reason.
            val errorReason = when (connectivityResult) {
                ConnectivityResult.Success -> null
                ConnectivityResult.IpResolveError -> "failed_to_resolve_ip"
                ConnectivityResult.TimeoutError -> "timeout"
                ConnectivityResult.OtherError -> "other_error"
            }
            AnalyticsLogger.logConnectivityCheckResult(modelName, pdrId, result, connectionType, errorReason)
            if (connectivityResult == ConnectivityResult.Success) {
                if (!isServiceNavigation) {
                    // Only printers not yet registered are registered to the account
                    if (cpcRegistrationStatus != EisHelper.CpcRegistrationStatus.REGISTERED) {
                        // If registration fails, the method returns before the details are marked
                        // logged in, so isLoggedIn keeps its stored value. The finally block still
                        // saves the details.
                        val registerAccountResult = cpcRepository.registerPrinter(printer)
                        if (registerAccountResult is RegisterAccountResult.Failure) {
                            owner.logRegistrationEvent("failure", "register_account_error", null)
                            return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationFailedChatUi else RegistrationStatus.CpcRegistrationFailed
                        }
                    }
                    // For service navigation none of these flags are set and no success event is
                    // logged, so the later URL branch relies on the stored isLoggedIn value.
                    cpcPrinterDetails.isLoggedIn = true
                    printer.setCpcNavigationState(3)
                    cpcRepository.setLoggedIn(true)
                    owner.logRegistrationEvent("success", "success", null)
                }
            } else {
                // A failed probe marks the details as in use before returning.
                cpcPrinterDetails.isInUse = true
                if (!isServiceNavigation) {
                    owner.logRegistrationEvent("failure", "confirm_printer_connection_error", null)
                }
                // Example: service navigation with a timeout logs no registration event and
                // returns ServiceNavigationFailed. The same timeout from the chat UI returns
                // CpcRegistrationFailedChatUi.
                return if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationFailedChatUi else (if (!isServiceNavigation) RegistrationStatus.CpcRegistrationFailed else RegistrationStatus.ServiceNavigationFailed)
            }
            // On success, these two entry points end here and skip savePrinter and the URL
            // request. The result depends on owner.isCpcContractStatusRegistered.
            if (entryPoint == AccessTokenHolder.CV_TOOL_ON_VIEWER || entryPoint == AccessTokenHolder.CV_TOOL_PRINT_START) {
                return if (owner.isCpcContractStatusRegistered()) RegistrationStatus.CpcRegistrationSuccess else RegistrationStatus.CpcContractStatusCheckFailed
            }
            if (entryPoint == AccessTokenHolder.CLOUD || entryPoint == AccessTokenHolder.ENHANCED_SCAN) {
                CpcState2.session = entryPoint
                // Because session was just set to entryPoint, which is CLOUD or ENHANCED_SCAN,
                // registered is set to true here.
                CpcState2.registered = entryPoint == AccessTokenHolder.ENHANCED_SCAN || CpcState2.session == AccessTokenHolder.CLOUD
            }
            // Reached only after a successful probe, for entry points other than the two CV tool
            // ones.
            owner.printerManagerApplicationService.savePrinter(printer)
            // A URL is requested only when the details are logged in and the entry point is not
            // CLOUD, ENHANCED_SCAN or CHAT_UI. Outside service navigation, the PDR id must also
            // differ from "4". Every other case reports plain success.
            if (cpcPrinterDetails.isLoggedIn && entryPoint != AccessTokenHolder.CLOUD && entryPoint != AccessTokenHolder.ENHANCED_SCAN && entryPoint != AccessTokenHolder.CHAT_UI && (printer.getPdrID() != "4" || entryPoint == AccessTokenHolder.CEL_SERVICE_NAVIGATION)) {
                val stringBuffer = StringBuffer()
                val appContext = MyApplication.getAppContext()
                val text = appContext.getString(R.string.smart_contents_loader_text)
                // stringBuffer receives the URL text. The status passed is REGISTERED after normal
                // registration, or the checked status (possibly UNKNOWN) for service navigation.
                val eisResult = EisHelper.requestRegistrationUrlWithAbpForCpc(printer.getIpAddress(), "LNG=" + text, stringBuffer, null, if (!isServiceNavigation) EisHelper.CpcRegistrationStatus.REGISTERED else cpcRegistrationStatus)
                AnalyticsLogger.logEisHelperResult(eisResult.getDetailedCode())
                // Only result code 10 yields SuccessWithUrl and clears isInUse. Any other code
                // sets isInUse and returns ServiceNavigationFailed, whatever the entry point.
                if (eisResult.getResultCode() == 10) {
                    cpcPrinterDetails.isInUse = false
                    RegistrationStatus.SuccessWithUrl(stringBuffer.toString(), cpcPrinterDetails.isSupported)
                } else {
                    cpcPrinterDetails.isInUse = true
                    RegistrationStatus.ServiceNavigationFailed
                }
            } else {
                if (entryPoint == AccessTokenHolder.CHAT_UI) RegistrationStatus.CpcRegistrationSuccessChatUi else RegistrationStatus.CpcRegistrationSuccess
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            RegistrationStatus.CpcRegistrationFailed
        } finally {
            // Runs on every path past the null check, including early returns from inside try,
            // caught exceptions and cancellation, so the changes to isLoggedIn and isInUse are
            // persisted.
            cpcRepository.savePrinterDetails(cpcPrinterDetails)
        }
    }
}
