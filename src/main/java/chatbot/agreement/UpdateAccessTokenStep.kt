/*
 * Checks that the chosen printer has a stored cloud record, refreshes the access token, and on
 * success ends the chatbot flow with a command to open chat for that printer. The stored record is
 * read and decoded before the refresh, so a printer without a usable record fails without any
 * refresh attempt. The refresh runs on the IO dispatcher, and every refresh result other than
 * success ends in the same token-update error.
 */
package chatbot.agreement

import android.content.Context
import app.renneria.cpc.CpcAuthUtils
import app.renneria.cpc.CpcPrinterDto
import app.chatbot.launch.ChatStepOutcome
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.printer.flow.Command
import app.printer.flow.HomeTrigger
import app.printer.flow.FlowError
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.ProductInfoMapper
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class UpdateAccessTokenStep : ChatbotStep<UpdateAccessTokenStepArgs> {

    override suspend fun runStep(
        trigger: HomeTrigger,
        args: UpdateAccessTokenStepArgs,
        dialog: ChatbotDialog
    ): ChatStepOutcome {
        val context = MyApplication.getAppContext()
        val tokenManager = RenneRiaTokenManager(context)
        val productInfoMapper = ProductInfoMapper()
        val cpcAuthUtils = CpcAuthUtils()
        val cpcPrintersPrefs = MyApplication.getAppContext().getSharedPreferences(
            "cpc_printer_preferences", Context.MODE_PRIVATE
        )
        val idPrefs = MyApplication.getAppContext().getSharedPreferences(
            "canon_id_preferences", Context.MODE_PRIVATE
        )
        val idSupportStatusPrefs = MyApplication.getAppContext().getSharedPreferences(
            "canon_id_support_status_preference", Context.MODE_PRIVATE
        )

        // The record is keyed by the printer's MAC address; a missing key gives null and skips
        // decoding.
        val cpcJson = cpcPrintersPrefs.getString(args.printer.macAddress, null)
        val printerInfo = cpcJson?.let {
            // Unknown keys are ignored so extra stored fields don't break decoding; any decoding
            // exception becomes null, which leads to the same error as a missing record.
            val json = Json { ignoreUnknownKeys = true }
            try {
                json.decodeFromString<CpcPrinterDto>(cpcJson)
            } catch (_: Exception) {
                null
            }
        }?.let { dto -> with(CpcPrinterRepository) { dto.toPrinterDetails() } }

        if (printerInfo == null) {
            return ChatStepOutcome.Error(FlowError.TokenUpdateFailed)
        }

        // The step suspends on the IO dispatcher until the refresh returns a result.
        val tokenResult = withContext(Dispatchers.IO) {
            tokenManager.refreshAccessToken()
        }

        // The device ID comes from the stored record, not the printer object; pdrID is passed only
        // when the printer is a PrinterDevice and is null otherwise.
        return when (tokenResult) {
            is RenneRiaTokenManager.TokenRefreshResult.Success ->
                ChatStepOutcome.Finish(
                    Command.OpenChat(
                        args.printer.modelName,
                        printerInfo.deviceId,
                        (args.printer as? PrinterDevice)?.pdrID
                    )
                )

            RenneRiaTokenManager.TokenRefreshResult.InvalidRefreshToken,
            RenneRiaTokenManager.TokenRefreshResult.Failure ->
                ChatStepOutcome.Error(FlowError.TokenUpdateFailed)
        }
    }

}
