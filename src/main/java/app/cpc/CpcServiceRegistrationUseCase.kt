/*
 * Holds a printer, a CPC service, a registrar and an entry point. Invoking the use case passes
 * itself and a token to CpcRegistrationCoroutine, which produces a RegistrationStatus. It also
 * offers a bounded poll of the CPC contract status and a helper that logs a "cpc_register"
 * analytics event tagged with the entry point.
 */
package app.cpc

import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.cpc2.AccessTokenHolder
import app.cpc2.ContractStatus
import app.cpc2.PrinterCpcService
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import printer.registration.PrinterRegistrar
import kotlin.time.Duration.Companion.milliseconds

public class CpcServiceRegistrationUseCase(
    internal val printer: IjCsPrinterExtension,
    internal val cpcRepository: PrinterCpcService,
    internal val printerManagerApplicationService: PrinterRegistrar,
    internal val entryPoint: AccessTokenHolder,
) {

    /**
     * Returns true as soon as one poll reports REGISTERED and false if 15000 ms pass first. Each
     * poll starts as soon as the previous one returns, so the timeout is the only limit on how
     * many run. Exceptions from getCpcContractStatus are not caught here.
     */
    internal suspend fun isCpcContractStatusRegistered(): Boolean {
        return withTimeoutOrNull(15000.milliseconds) {
            var contractStatus: ContractStatus

            // Built once per call and reused for every poll in the loop.
            val useCase = GetCpcContractStatusUseCase(
                printer,
                printerManagerApplicationService,
            )

            // Poll until the contract is registered; the timeout ends the loop otherwise.
            do {
                contractStatus = withContext(Dispatchers.IO) {
                    useCase.getCpcContractStatus()
                }
            } while (contractStatus != ContractStatus.REGISTERED)

            // The timeout block yields true; withTimeoutOrNull gives null on timeout, which the
            // elvis operator turns into false.
            return@withTimeoutOrNull true
        } ?: false
    }

    /**
     * For LOGIN, UNREGISTER and any entry point not listed, the return inside when exits the whole
     * function, so no event is logged. For example, SETUP with result "success" logs from="setup"
     * and result="success", with code omitted.
     */
    internal fun logRegistrationEvent(
        result: String,
        detail: String,
        code: String? = null,
    ) {
        val params = Bundle()
        params.putString("printer_name", printer.modelName)
        params.putString("pdr", printer.pdrID)
        params.putString(
            "from",
            when (entryPoint) {
                AccessTokenHolder.ENHANCED_SCAN -> "enhanced_scan"
                AccessTokenHolder.PRINTER_DETAIL -> "printer_detail"
                AccessTokenHolder.AFTER_PERIOD -> {
                    "after_period"
                }

                AccessTokenHolder.CLOUD -> "cloud"
                AccessTokenHolder.CEL_SERVICE_NAVIGATION -> {
                    "cel_service_navigation"
                }

                AccessTokenHolder.SETUP -> "setup"
                AccessTokenHolder.LOGIN -> return
                AccessTokenHolder.UNREGISTER -> return
                AccessTokenHolder.CHAT_UI -> "chat_ui"
                // Both CV tool entry points are reported under the same label.
                AccessTokenHolder.CV_TOOL_ON_VIEWER -> "cv_tool"
                AccessTokenHolder.CV_TOOL_PRINT_START -> "cv_tool"
                else -> return
            },
        )
        params.putString("result", result)
        params.putString("detail", detail)
        code?.let { params.putString("code", it) }
        // The connection_type key, like code, is added only when its value is non-null, so events
        // may lack either key.
        PrinterLabels.getNetworkConnectionType(printer)?.let {
            params.putString("connection_type", it)
        }

        AnalyticsLogger.logEvent(
            "cpc_register",
            params,
        )
    }

    /** Registers the printer to the account of registrationToken; every outcome is a RegistrationStatus. */
    suspend operator fun invoke(registrationToken: String): RegistrationStatus =
        CpcRegistrationCoroutine(this, registrationToken)()

    /**
     * Chat UI flows get their own success, failure and different-account variants, separate from
     * the plain ones.
     */
    public sealed class RegistrationStatus {
        data object DifferentAccount : RegistrationStatus()
        data object DifferentAccountChatUi : RegistrationStatus()
        data class SuccessWithUrl(val url: String, val inAppBrowser: Boolean) :
            RegistrationStatus()

        data object CpcRegistrationSuccess : RegistrationStatus()
        data object CpcRegistrationSuccessChatUi : RegistrationStatus()
        data object CpcRegistrationFailed : RegistrationStatus()
        data object CpcRegistrationFailedChatUi : RegistrationStatus()

        data object GetCpcRegisteredDeviceListFailed : RegistrationStatus()
        data object ServiceNavigationFailed : RegistrationStatus()
        data object CpcContractStatusCheckFailed : RegistrationStatus()
    }
}
