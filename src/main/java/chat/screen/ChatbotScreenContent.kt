/*
 * Lays out the chat message list inside the caller's inner padding and decides which user message
 * is highlighted. The whole area is clickable without a ripple, so a tap anywhere dismisses focus
 * and the keyboard. The LazyColumn gets its items from MessageListBuilder, together with an index
 * derived from the current message list.
 */
package chat.screen

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.chatbot.message.RetryMessage
import app.chatbot.message.UserMessage
import app.viewmodel2.ChatbotMessageState
import app.viewmodel2.ChatbotViewModel

@Composable
fun ChatbotScreenContent(
    innerPadding: PaddingValues,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    listState: LazyListState,
    messagesState: State<ChatbotMessageState>,
    viewModel: ChatbotViewModel
) {
    // Tapping the content clears focus and hides the keyboard
    val mainContentModifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null
        ) {
            focusManager.clearFocus()
            // keyboardController may be null, in which case only focus is cleared.
            keyboardController?.hide()
        }

    Box(
        modifier = mainContentModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Providing a null overscroll factory removes the overscroll effect from the list below.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            // listState comes from the caller, so the scroll position can be read or driven
            // outside this composable.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(top = 16.dp),
                content = MessageListBuilder(
                    viewModel = viewModel,
                    messageList = messagesState.value.messageList,
                    // Index of the user message right before the last retry message, if any
                    rollBackToUserQuestionIndex = remember(messagesState.value.messageList) {
                        // remember is keyed on the list, so this search reruns only when a
                        // different list arrives.
                        val index = messagesState.value.messageList.indexOfLast { it is RetryMessage }
                        // Because the element at index is already a RetryMessage, the third test
                        // only requires showUserWarning to be true. Example: [TextMessage,
                        // UserMessage, RetryMessage with showUserWarning true] gives 1. With
                        // showUserWarning false, a TextMessage at position 1, or a retry at
                        // position 0, the result is null.
                        if (index != -1
                            && index - 1 >= 0
                            && !(messagesState.value.messageList[index] is RetryMessage && !(messagesState.value.messageList[index] as RetryMessage).showUserWarning)
                            && messagesState.value.messageList[index - 1] is UserMessage) index - 1 else null
                    }
                )
            )
        }
    }
}
