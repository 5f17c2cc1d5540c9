/*
 * Holds a ChatbotViewModel, a ManualEndActionMessage and saved change flags, and draws
 * ManualEndActionMessageItem whenever a Composer invokes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.ManualEndActionMessage
import app.viewmodel2.ChatbotViewModel

class ChatMessageContent2(
    val viewModel: ChatbotViewModel,
    val message: ManualEndActionMessage,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // Only the saved flags are used, with their lowest bit forced on (4 or 1 gives 5); the
        // passed flags are dropped.
        ManualEndActionMessageItem(viewModel, message, composer, updateChangedFlags(changedFlags or 1))
    }
}
