package app.repository

import app.cpc.ChatbotUiStatusHolder

/**
 * Holds the chatbot UI status for the home printer screen.
 */
class SelectFragmentRepository(
    val chatbotUiStatusRepository: ChatbotUiStatusHolder,
) {
    val store: ChatbotUiStatusHolder get() = chatbotUiStatusRepository

    /** Stores whether the user closed the chatbot: a closed chatbot stays folded into its icon. */
    fun setUserClosedChatbot(closed: Boolean) {
        chatbotUiStatusRepository.chatbotUiStatusRepository.setVisible(!closed)
    }
}
