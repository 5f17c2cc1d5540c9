/*
 * Suspend effect that animates the list to the index of the last message in the current state.
 * When the message list is empty, no scroll happens.
 */
package chat.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import app.viewmodel2.ChatbotMessageState

class `ScrollToLastMessageEffect`(
    val `$listState`: LazyListState,
    val `$state`: State<ChatbotMessageState>
) {
    suspend fun invoke() {
        val messages = `$state`.value.messageList
        if (messages.isNotEmpty()) {
            `$listState`.animateScrollToItem(messages.lastIndex)
        }
    }
}
