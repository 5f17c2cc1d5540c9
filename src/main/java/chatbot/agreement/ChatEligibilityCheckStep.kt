/*
 * Decides whether the chatbot may open for a printer by reading a stored ID token and the
 * printer's saved record, calling the chatbot repository's authenticate endpoint, and reducing the
 * reply to one of four private results. runStep runs the check once for every trigger and then
 * maps that result to a ChatStepOutcome. How the result is mapped depends on the trigger. While
 * any ink tank condition has failed for a transient reason, the check calls authenticate again
 * after doubling delays. When reconfirming, an ink reload analytics event is logged if the check
 * passes or the ink tank condition passed.
 */
package chatbot.agreement

import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.renneria.cpc.CpcAuthUtils
import app.renneria.cpc.CpcPrinterDto
import app.config.JsonConfig
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotRepositoryHolder
import app.chatbot.launch.ChatbotStep
import app.chatbot.launch.ChatStepOutcome
import app.printer.flow.Command
import app.printer.flow.FlowError
import app.printer.flow.HomeTrigger
import app.printer.flow.UiEffect
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ApiResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ConditionKey
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ConditionReasonCode
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService.ConditionStatus
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.ProductInfoMapper
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

/**
 * Chat step that runs the Chat eligibility check.
 *
 * Runs the eligibility check, then maps the result and trigger to a
 * [ChatStepOutcome] that drives the flow FSM.
 *
 * For icon taps and QR FAQ triggers this step shows the dialog itself.
 */
class ChatEligibilityCheckStep : ChatbotStep<ChatEligibilityCheckArgs> {
    /**
     * The check reduces every path to one of these four values, so runStep's mapping stays
     * exhaustive. A reply it cannot read, a missing precondition and exhausted retries all become
     * Skipped.
     */
    private sealed class StepResult {
        /** Eligibility could not be determined. */
        object Skipped : StepResult()

        /** Eligibility check passed (eligible == true). */
        object Passed : StepResult()

        /** Eligibility check returned a failed firmware support status. */
        object FirmwareNotSupported : StepResult()

        /** Eligibility check returned a failed ink tank status. */
        object InkTankFailed : StepResult()
    }

    /**
     * Makes exactly one eligibility call per invocation. It suspends for as long as the check's
     * retry delays last, so with every retry used the caller waits about 62 seconds plus request
     * time.
     */
    override suspend fun runStep(
        trigger: HomeTrigger,
        args: ChatEligibilityCheckArgs,
        dialog: ChatbotDialog,
    ): ChatStepOutcome {
        // Every branch runs the same check. The only difference is that icon taps and QR FAQ show
        // the dialog before it starts, so the user sees the dialog while the check is still
        // running.
        val result =
            when (trigger) {
                HomeTrigger.IconTap, HomeTrigger.QrFaq -> {
                    dialog.show()
                    startChatEligibilityCheckUseCase(args)
                }

                HomeTrigger.HomeError -> {
                    startChatEligibilityCheckUseCase(args)
                }

                is HomeTrigger.NotificationError, HomeTrigger.NotificationUnexpectedPowerOff -> {
                    startChatEligibilityCheckUseCase(args)
                }
            }

        // Only icon taps and QR FAQ tell apart the three non-passing results. For example, a
        // failed firmware condition becomes FirmwareUpdateRequired here, but for HomeError it
        // becomes the web manual command.
        return when (trigger) {
            HomeTrigger.IconTap, HomeTrigger.QrFaq ->
                when (result) {
                    StepResult.Passed -> ChatStepOutcome.Proceed
                    StepResult.InkTankFailed -> ChatStepOutcome.Next(UiEffect.ShowIllegalTankDetectedDialog)
                    StepResult.FirmwareNotSupported -> ChatStepOutcome.Error(FlowError.FirmwareUpdateRequired)
                    StepResult.Skipped -> ChatStepOutcome.Error(FlowError.EligibilityCheckFailed)
                }

            HomeTrigger.HomeError ->
                if (result != StepResult.Passed) {
                    // Any result other than Passed ends the flow and opens the web manual with the
                    // error code arguments. This also happens when the arguments carry null error
                    // codes.
                    ChatStepOutcome.Finish(Command.ShowWebManualHomeError(args.errorCodeArgs))
                } else {
                    ChatStepOutcome.Proceed
                }

            is HomeTrigger.NotificationError, HomeTrigger.NotificationUnexpectedPowerOff ->
                if (result != StepResult.Passed) {
                    // Notification triggers collapse every non-passing result into a single error,
                    // no matter which condition failed.
                    ChatStepOutcome.Error(FlowError.NotificationTapError)
                } else {
                    ChatStepOutcome.Proceed
                }
        }
    }
    /**
     * Performs the Canon authentication flow and checks Chatbot eligibility.
     *
     * Steps:
     * 1. Preconditions: reads printer metadata and Canon login state from
     *    SharedPreferences, guards on all required fields being present.
     * 2. Invokes the chatbot repository's authenticate call. When the ink tank
     *    status failed for a transient reason, the call is retried with
     *    exponential backoff (max 5 retries). Any other failure returns
     *    [StepResult.Skipped].
     * 3. Returns a typed [StepResult] reflecting whether eligibility passed.
     */
    private suspend fun startChatEligibilityCheckUseCase(args: ChatEligibilityCheckArgs): StepResult {
        // A new holder and remote data source are built on each check, so no repository state
        // carries over between runs.
        val repositoryHolder = ChatbotRepositoryHolder(ChatbotRemoteDataSource())
        val context: Context = MyApplication.getAppContext()

        // --- Step 1: Preconditions ---
        val renneRiaPrefs = context.getSharedPreferences("CANON_ID_TOKEN_MANAGER", Context.MODE_PRIVATE)
        val productInfoMapper = ProductInfoMapper()
        val cpcAuthUtils = CpcAuthUtils()

        val cpcPrinterPrefs = MyApplication.getAppContext().getSharedPreferences("cpc_printer_preferences", Context.MODE_PRIVATE)
        val renneRiaPrefs2 = MyApplication.getAppContext().getSharedPreferences("canon_id_preferences", Context.MODE_PRIVATE)
        val renneRiaSupportPrefs = MyApplication.getAppContext().getSharedPreferences("canon_id_support_status_preference", Context.MODE_PRIVATE)

        // Required Canon auth field
        val idToken = renneRiaPrefs.getString("key_id_token", null) ?: run {
            // Without a stored ID token, no request is sent.
            return StepResult.Skipped
        }

        // Printer identity
        val macAddress: String = args.printer.macAddress
        // The printer record is stored as JSON keyed by the printer's MAC address. A missing key,
        // malformed JSON or a failed decode all yield null and end the check as Skipped.
        val pdrId = cpcPrinterPrefs.getString(macAddress, null)?.let { json ->
            val jsonParser = Json(builderAction = JsonConfig())
            val dto = try {
                jsonParser.decodeFromString(CpcPrinterDto.serializer(), json)
            } catch (_: Exception) {
                null
            }
            dto?.let { with(CpcPrinterRepository) { it.toPrinterDetails() } }
        } ?: return StepResult.Skipped

        // The pdr value is required before authenticating, while the serial is passed through as
        // read.
        val devicePdrId = pdrId.pdr ?: return StepResult.Skipped
        val deviceSerial = pdrId.serial
        // --- Step 2: Authenticate, with retry ---
        val repository = repositoryHolder.chatbotRepository
        val maxRetries = 5
        val initialDelayMs = 1_000L

        var attempt = 0
        // The first request is made before the loop, and attempt counts only the repeats. Up to
        // six authenticate calls can therefore be made.
        var authResponse = repository.authenticate(devicePdrId, idToken, deviceSerial)

        while (true) {
            // A non-success reply ends the check as Skipped on any attempt, including a retry.
            if (authResponse !is ApiResult.Success) {
                return StepResult.Skipped
            }
            val eligibilityResult = authResponse.body

            if (eligibilityResult.eligible) {
                sendReloadInkResult(args)
                return StepResult.Passed
            }

            val conditions = eligibilityResult.conditions
            // Retryable: ink tank failed due to transient reason codes
            val isRetryable = conditions.any { c ->
                c.conditionKey == ConditionKey.INK_TANK_STATUS &&
                    c.status == ConditionStatus.FAILED &&
                    c.reasonCode in listOf(
                        ConditionReasonCode.DATA_NOT_AVAILABLE,
                        ConditionReasonCode.STATUS_NOT_AVAILABLE,
                        ConditionReasonCode.EXTERNAL_DEPENDENCY_TIMEOUT,
                    )
            }
            // A retry happens even if another condition, such as firmware support, has also
            // failed. The transient ink tank failure takes precedence until retries run out.
            if (isRetryable) {
                // Retries exhausted
                if (attempt >= maxRetries) {
                    return StepResult.Skipped
                }
                // The delay shifts 2 left by attempt: attempt 0 gives 1000 × 2 = 2000 ms and
                // attempt 4 gives 1000 × 32 = 32000 ms. That is about 62 seconds in total before
                // attempt reaches 5 and the check returns Skipped.
                val delayMs = initialDelayMs * (2L shl attempt) // 2s, 4s, 8s, 16s, 32s
                delay(delayMs.toDuration(DurationUnit.MILLISECONDS))
                attempt++
                authResponse = repository.authenticate(devicePdrId, idToken, deviceSerial)
                continue
            }
            // Non-retryable failure
            val inkTankCondition = conditions.firstOrNull { it.conditionKey == ConditionKey.INK_TANK_STATUS }
            // The reload event is also logged when the ink tank passed but eligibility failed for
            // another reason.
            if (inkTankCondition != null && inkTankCondition.status == ConditionStatus.PASSED) {
                sendReloadInkResult(args)
            }
            // The first failed ink tank or firmware condition decides the result
            for (condition in conditions) {
                // The list order decides the outcome. If a failed firmware condition comes before
                // a failed ink tank condition, the result is FirmwareNotSupported. A passed ink
                // tank condition does not stop the scan.
                if (condition.conditionKey == ConditionKey.INK_TANK_STATUS) {
                    if (condition.status == ConditionStatus.FAILED) {
                        return StepResult.InkTankFailed
                    }
                } else if (condition.conditionKey == ConditionKey.FIRMWARE_SUPPORT_STATUS &&
                    condition.status == ConditionStatus.FAILED
                ) {
                    return StepResult.FirmwareNotSupported
                }
            }
            // The check is not eligible, but no ink tank or firmware condition failed, for example
            // because only some other condition key failed.
            return StepResult.Skipped
        }
    }

    companion object {
        /**
         * This is called only from the check's eligible and ink-tank-passed paths.
         */
        private fun sendReloadInkResult(args: ChatEligibilityCheckArgs) {
            // The event is sent only when the check is a reconfirmation. The pdr parameter is
            // added only when the printer is a PrinterDevice; otherwise only the model name is
            // sent.
            if (args.isReconfirm) {
                AnalyticsLogger.logEvent(
                    "in_app_chatbot_reload_ink_result",
                    Bundle().apply {
                        putString("printer_name", args.printer.modelName)
                        (args.printer as? PrinterDevice)?.let { device ->
                            putString("pdr", device.pdrID)
                        }
                    },
                )
            }
        }
    }
}
