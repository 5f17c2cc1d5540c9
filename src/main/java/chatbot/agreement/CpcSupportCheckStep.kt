package chatbot.agreement

import app.chatbot.launch.ChatStepOutcome
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.chatbot.status.ChatbotPrinterTypeChecker
import app.printer.flow.Command
import app.printer.flow.FlowError
import app.printer.flow.HomeTrigger
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Chat step that checks the printer supports the cloud chatbot (cpcSupport == 1). A printer
 * without it opens the older chatbot page when that page serves it, and otherwise ends the launch.
 */
class CpcSupportCheckStep : ChatbotStep<CpcSupportCheckArgs> {
    override suspend fun runStep(
        trigger: HomeTrigger,
        args: CpcSupportCheckArgs,
        dialog: ChatbotDialog,
    ): ChatStepOutcome {
        val printer = args.printer
        return when {
            printer is IjCsPrinterExtension && printer.cpcSupport == 1 -> ChatStepOutcome.Proceed
            ChatbotPrinterTypeChecker(printer).isSupported() -> ChatStepOutcome.Finish(Command.OpenOldChat)
            else -> ChatStepOutcome.Error(FlowError.CpcNotSupport)
        }
    }
}
