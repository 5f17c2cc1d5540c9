package chatbot.agreement

import app.chatbot.launch.ChatStepOutcome
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.cpc2.PrinterRegistrationChecker
import app.cpc2.RegistrationResult
import app.printer.flow.Command
import app.printer.flow.FlowError
import app.printer.flow.HomeTrigger
import app.printer.flow.UiEffect
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Chat step that checks the printer is registered to the signed-in account. The access token is
 * refreshed before the registered list is fetched.
 */
class CpcRegistrationCheckStep : ChatbotStep<CpcRegistrationCheckArgs> {
    override suspend fun runStep(
        trigger: HomeTrigger,
        args: CpcRegistrationCheckArgs,
        dialog: ChatbotDialog,
    ): ChatStepOutcome {
        val printer = args.printer as? IjCsPrinterExtension ?: return notRegistered(trigger, args)
        val tokenManager = RenneRiaTokenManager(MyApplication.getAppContext())
        val repository = CpcPrinterRepository(tokenManager)
        if (!repository.isLoggedIn()) return notRegistered(trigger, args)
        if (tokenManager.refreshAccessToken() !is RenneRiaTokenManager.TokenRefreshResult.Success) {
            return ChatStepOutcome.Error(FlowError.TokenUpdateFailedInCpcRegistrationCheckStep)
        }
        return when (PrinterRegistrationChecker(printer).checkRegistration(repository)) {
            RegistrationResult.Registered -> ChatStepOutcome.Proceed
            RegistrationResult.Unregistered -> notRegistered(trigger, args)
            RegistrationResult.FailureGettingList -> ChatStepOutcome.Error(FlowError.CpcGetPrinterListFailed)
        }
    }

    /** Icon and QR launches guide to registration; a home error opens the web manual instead. */
    private fun notRegistered(trigger: HomeTrigger, args: CpcRegistrationCheckArgs): ChatStepOutcome =
        when (trigger) {
            HomeTrigger.IconTap, HomeTrigger.QrFaq -> ChatStepOutcome.Next(UiEffect.ShowCpcRegistrationGuide)
            HomeTrigger.HomeError -> ChatStepOutcome.Finish(Command.ShowWebManualHomeError(args.errorCodeArgs))
            is HomeTrigger.NotificationError, HomeTrigger.NotificationUnexpectedPowerOff ->
                ChatStepOutcome.Error(FlowError.NotificationTapError)
        }
}
