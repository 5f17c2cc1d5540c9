package chatbot.agreement

import app.chatbot.launch.ChatStepOutcome
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.chatbot.launch.ErrorCodeArgsFactory
import app.printer.flow.Command
import app.printer.flow.ErrorCodeEffect
import app.printer.flow.HomeTrigger
import app.printer.flow.UiEffect

/**
 * Chat step that reads the printer's current error codes. Codes already passed in (a home error)
 * need no read. Read codes go on through NextWithErrorCode, which resumes the launch at
 * ScenarioTypeCheck with them.
 */
class GetErrorCodeStep : ChatbotStep<GetErrorCodeArgs> {
    override suspend fun runStep(
        trigger: HomeTrigger,
        args: GetErrorCodeArgs,
        dialog: ChatbotDialog,
    ): ChatStepOutcome {
        if (args.errorCodeArgs != null) return ChatStepOutcome.Proceed
        if (trigger == HomeTrigger.IconTap || trigger == HomeTrigger.QrFaq) {
            dialog.show()
        }
        val errorCodeArgs = ErrorCodeArgsFactory.buildErrorCodeArgs(args.printer)
        return when (trigger) {
            // A printer in error offers the error dialog first; without an error the chat starts
            // as it is.
            HomeTrigger.IconTap, HomeTrigger.QrFaq ->
                if (errorCodeArgs?.resolveSupportCode() != null) {
                    ChatStepOutcome.Next(UiEffect.ShowPrinterErrorDialog(errorCodeArgs))
                } else {
                    ChatStepOutcome.Proceed
                }

            // The notified error is looked for among the printer's current errors. An unread
            // status opens the web manual for it; a cleared error says it is resolved.
            is HomeTrigger.NotificationError ->
                if (errorCodeArgs == null) {
                    ChatStepOutcome.Finish(Command.ShowWebManualNotificationError(trigger.errorCode))
                } else if (errorCodeArgs.statusDetailInfoList?.any { it.errorCode == trigger.errorCode } != true) {
                    ChatStepOutcome.Finish(Command.ShowErrorAlreadyResolvedDialog)
                } else {
                    ChatStepOutcome.NextWithErrorCode(ErrorCodeEffect.ScenarioTypeCheck, errorCodeArgs)
                }

            HomeTrigger.HomeError, HomeTrigger.NotificationUnexpectedPowerOff ->
                if (errorCodeArgs != null) {
                    ChatStepOutcome.NextWithErrorCode(ErrorCodeEffect.ScenarioTypeCheck, errorCodeArgs)
                } else {
                    ChatStepOutcome.Proceed
                }
        }
    }
}
