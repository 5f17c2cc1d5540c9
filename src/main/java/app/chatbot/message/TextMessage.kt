/*
 * Chat message with a node's ID and type and required, non-null text.
 */
package app.chatbot.message

data class TextMessage(
    val nodeId: String,
    val nodeType: String,
    val message: String
) : ChatMessage
