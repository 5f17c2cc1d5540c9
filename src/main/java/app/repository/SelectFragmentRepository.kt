package app.repository

import app.cpc.ChatbotUiStatusHolder

/**
 * Holds the chatbot UI status for the home printer screen; it has no logic of its own.
 */
class SelectFragmentRepository(
    val chatbotUiStatusRepository: ChatbotUiStatusHolder,
) {
    val store: ChatbotUiStatusHolder get() = chatbotUiStatusRepository
}
