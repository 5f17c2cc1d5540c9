/*
 * Turns a list of chat messages into LazyColumn content, choosing one item composable per message
 * by its type. The returned lambda captures the list and the view model, so the caller passes it
 * straight to LazyColumn. Interactive items receive viewModel, while display-only items receive
 * just the message.
 */
package chat.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import app.chatbot.message.ChatMessage
import app.chatbot.message.ChoiceMessage
import app.chatbot.message.FreeTextInquiryMessage
import app.chatbot.message.FreeTextInquirySolvedConfirmationMessage
import app.chatbot.message.ManualEndActionMessage
import app.chatbot.message.ManualMessage
import app.chatbot.message.ResponseLoadingMessage
import app.chatbot.message.RetryMessage
import app.chatbot.message.TerminalMessage
import app.chatbot.message.TextMessage
import app.chatbot.message.TransientMessage
import app.chatbot.message.UserMessage
import app.viewmodel2.ChatbotViewModel

/**
 * rollBackToUserQuestionIndex is a list position. Only the UserMessage at that exact position gets
 * a shadow, and null shadows none.
 */
fun MessageListBuilder(
    viewModel: ChatbotViewModel,
    messageList: List<ChatMessage>,
    rollBackToUserQuestionIndex: Int?
) : LazyListScope.() -> Unit {
    return build@ {
        // Indexes here match positions in messageList, which the shadow comparison relies on.
        // Branches are tested in order and the first match wins. A message matching none still
        // takes an item slot but draws nothing.
        itemsIndexed(messageList) { index, message ->
            when (message) {
                is TextMessage -> TextMessageItem(asset = message)
                is UserMessage -> UserMessageItem(
                    asset = message,
                    enableShadow = rollBackToUserQuestionIndex == index
                )
                is ChoiceMessage -> ChoiceMessageItem(viewModel, asset = message)
                is TransientMessage -> when (message) {
                    is ResponseLoadingMessage -> ResponseLoadingMessageItem()
                    is RetryMessage -> RetryMessageItem(viewModel)
                    // Other transient messages show nothing
                    else -> {}
                }
                is ManualMessage -> ManualMessageItem(viewModel, asset = message)
                is ManualEndActionMessage -> ManualEndActionMessageItem(viewModel, asset = message)
                is FreeTextInquiryMessage -> FreeTextInquiryMessageItem(asset = message)
                is FreeTextInquirySolvedConfirmationMessage -> FreeTextInquirySolvedConfirmationMessageItem(viewModel, asset = message)
                is TerminalMessage -> TerminalMessageItem(asset = message)
            }
        }
    }
}
