/*
 * Immutable UI state with a screen-active flag and an optional ErrorCategory.
 */
package app.viewmodel2

import app.chatbot.message.ErrorCategory

data class ChatUiState(
    val isScreenActive: Boolean = false,
    val progressKind: ErrorCategory? = null
)
