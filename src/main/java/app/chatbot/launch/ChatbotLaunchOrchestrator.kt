/*
 * Runs chatbot launch steps in list order and stops at the first step that does not return
 * Proceed, turning that outcome into a flow Step. The session holds the trigger that every step
 * receives, and run writes into the session the name of the step that is running. The same dialog
 * is passed to each step. The dialog is dismissed on every exit except NextWithErrorCode.
 */
package app.chatbot.launch

import app.printer.flow.ChatbotLaunchSession
import app.printer.flow.Command
import app.printer.flow.Step

class ChatbotLaunchOrchestrator {

    suspend fun run(
        steps: List<StepEntry<*>>,
        session: ChatbotLaunchSession,
        dialog: ChatbotDialog,
    ): Step {
        for (entry in steps) {
            // Set before the step runs, so after an early return this names the step that stopped
            // the run.
            session.lastChatbotLaunchStepName = entry.name

            // StepEntry erases the args type, so this cast works only when each entry pairs a step
            // with args of its own type.
            @Suppress("UNCHECKED_CAST")
            val step = entry.step as ChatbotStep<Any?>

            when (val outcome = step.runStep(session.lastChatbotLaunchTrigger, entry.args, dialog)) {
                ChatStepOutcome.Proceed -> {
                    // 正常系継続
                }

                is ChatStepOutcome.Next -> {
                    dialog.dismiss()
                    return Step.Next(outcome.next)
                }

                is ChatStepOutcome.NextWithErrorCode -> {
                    // Returns without dismissing the dialog, unlike the other stopping outcomes.
                    return Step.NextWithErrorCode(outcome.next, outcome.errorCodeArgs)
                }

                is ChatStepOutcome.Finish -> {
                    dialog.dismiss()
                    return Step.Finish(outcome.finish)
                }

                is ChatStepOutcome.Error -> {
                    dialog.dismiss()
                    return Step.Error(outcome.error)
                }
            }
        }

        // 全ステップ完走時はダイアログを閉じる
        dialog.dismiss()
        // An empty list also reaches this line and returns Finish(NoOperation).
        return Step.Finish(Command.NoOperation)
    }
}
