package app.cpc

import app.printer.flow.Visibility

/**
 * Holds the Visibility repository of the chatbot UI.
 */
class ChatbotUiStatusHolder(
    val chatbotUiStatusRepository: Visibility,
) {
    /** The chatbot panel is shown expanded while its UI status is visible. */
    fun isExpanded(): Boolean = chatbotUiStatusRepository.isVisible()
}
