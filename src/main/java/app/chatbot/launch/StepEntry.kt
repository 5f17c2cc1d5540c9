/*
 * Pairs a named chatbot step with the arguments of the matching type it runs with.
 */
package app.chatbot.launch

data class StepEntry<A>(
    val name: String,
    val step: ChatbotStep<A>,
    val args: A,
)
