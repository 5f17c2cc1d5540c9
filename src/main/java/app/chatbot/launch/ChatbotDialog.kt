/*
 * Dialog the launch steps show; the orchestrator dismisses it on most exits.
 */
package app.chatbot.launch

interface ChatbotDialog {
    suspend fun show()
    suspend fun dismiss()
}
