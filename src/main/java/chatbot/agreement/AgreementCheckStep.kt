/*
 * Decides whether a chatbot launch may go on, based on the service agreement state. An already
 * agreed state proceeds at once. Otherwise, unless the args flag is false, a dialog is shown and a
 * background agreement task runs, and its callback resumes this suspended call. The resulting
 * Outcome, or Pending when the flag is false, is mapped by decide together with the launch trigger
 * into a ChatStepOutcome.
 */
package chatbot.agreement

import android.content.Context
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.SendWhenExecutionTask
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.chatbot.launch.ChatStepOutcome
import app.prefs.AgreementSettings
import app.printer.flow.Command
import app.printer.flow.FlowError
import app.printer.flow.HomeTrigger
import app.printer.flow.UiEffect
import app.webarchive.BackgroundTaskRunner
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.suspendCancellableCoroutine

class AgreementCheckStep : ChatbotStep<AgreementCheckArgs> {

    override suspend fun runStep(
        trigger: HomeTrigger,
        args: AgreementCheckArgs,
        dialog: ChatbotDialog
    ): ChatStepOutcome {
        // Agreement already recorded: no dialog, no task and no trigger mapping.
        if (AgreementManager.serviceAgreement == AgreementState.AGREE) return ChatStepOutcome.Proceed

        // With the flag off no task runs and Pending goes to decide, so for example HomeError
        // yields ShowWebManualHomeError with the error args.
        if (!args.isShowAbpWhenDisagree) return decide(trigger, Outcome.Pending, args)

        // Shown before the task starts; the step then suspends until a callback resumes it.
        dialog.show()
        return decide(
            trigger,
            // Runs the agreement task on a background thread and resumes from its callback
            suspendCancellableCoroutine { c ->
                val callback = AgreementCallback(c)
                val printer = args.printer
                val context: Context = MyApplication.getAppContext()
                val settings = AgreementSettings(context)
                val service = args.printerManagerApplicationService
                val lock = Any()
                val task = SendWhenExecutionTask(printer, settings, service, callback, false, false)
                synchronized(lock) {
                    BackgroundTaskRunner.TaskThread(task).start()
                }
            },
            args
        )
    }

    sealed class Outcome {
        object Pending : Outcome()

        object Retry : Outcome()
        object Done : Outcome()
        object Skipped : Outcome()

        object Accepted : Outcome()
        object Declined : Outcome()

        object Rejected : Outcome()
        object Cancelled : Outcome()

        object Failed : Outcome()
        object Agreed : Outcome()
    }

    companion object {
        /**
         * Maps trigger and outcome to the step result. For IconTap or QrFaq each outcome has its
         * own result. For HomeError and the notification triggers only Pending differs, and every
         * other outcome finishes with NoOperation. Example: IconTap with a refused agreement gives
         * Rejected, then Proceed, while NotificationError with Pending gives the
         * NotificationTapError error.
         */
        private fun decide(
            trigger: HomeTrigger, outcome: Outcome, args: AgreementCheckArgs
        ): ChatStepOutcome = when (trigger) {
            HomeTrigger.IconTap, HomeTrigger.QrFaq -> when (outcome) {
                Outcome.Rejected, Outcome.Declined, Outcome.Accepted, Outcome.Agreed, Outcome.Failed -> ChatStepOutcome.Proceed
                Outcome.Skipped -> ChatStepOutcome.Next(UiEffect.ShowAbpNotUpdated)
                Outcome.Retry -> ChatStepOutcome.Next(UiEffect.ShowAbpUpdated)
                Outcome.Done -> ChatStepOutcome.Error(FlowError.AbpDownloadFailed)
                Outcome.Cancelled -> ChatStepOutcome.Error(FlowError.AbpParseFailed)
                Outcome.Pending -> ChatStepOutcome.Finish(Command.NoOperation)
            }

            HomeTrigger.HomeError -> when (outcome) {
                Outcome.Pending -> ChatStepOutcome.Finish(Command.ShowWebManualHomeError(args.errorCodeArgs))
                else -> ChatStepOutcome.Finish(Command.NoOperation)
            }

            is HomeTrigger.NotificationError, HomeTrigger.NotificationUnexpectedPowerOff -> when (outcome) {
                Outcome.Pending -> ChatStepOutcome.Error(FlowError.NotificationTapError)
                else -> ChatStepOutcome.Finish(Command.NoOperation)
            }
        }
    }
}
