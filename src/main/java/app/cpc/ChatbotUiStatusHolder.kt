package app.cpc

import app.printer.flow.Visibility

/**
 * Holds only the Visibility repository and has no behaviour of its own.
 */
class ChatbotUiStatusHolder(
    val chatbotUiStatusRepository: Visibility,
)
