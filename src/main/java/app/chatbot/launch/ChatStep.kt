/*
 * Distinguishes the initial chat step from a later step identified by name.
 */
package app.chatbot.launch

sealed interface ChatStep {
    data object FirstStep : ChatStep
    data class AfterStep(val name: String) : ChatStep
}
