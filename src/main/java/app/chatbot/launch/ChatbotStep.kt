/*
 * Contract for one launch step, which takes typed args and returns a ChatStepOutcome.
 */
package app.chatbot.launch

import app.printer.flow.HomeTrigger

interface ChatbotStep<A> {
    suspend fun runStep(
        trigger: HomeTrigger,
        args: A,
        dialog: ChatbotDialog,
    ): ChatStepOutcome
}
