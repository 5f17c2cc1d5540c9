/*
 * Chat message holding only a text string, with no node ID or type.
 */
package app.chatbot.message

data class UserMessage(
    val text: String
) : ChatMessage
