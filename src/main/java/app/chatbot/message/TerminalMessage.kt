/*
 * Chat message carrying a node's ID and type, its resolution status and optional text.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

data class TerminalMessage(
    val nodeId: String,
    val nodeType: String,
    val resolutionStatus: ChatbotApiService.ResolutionStatus,
    val message: String?
) : ChatMessage
