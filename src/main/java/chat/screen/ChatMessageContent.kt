/*
 * Packages a ChatbotViewModel, a ManualMessage and saved change flags as a Composer callback that
 * draws ManualMessageItem for them; the Suppress lets the file reach runtime members such as
 * updateChangedFlags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.ManualMessage
import app.viewmodel2.ChatbotViewModel

class ChatMessageContent(
    val viewModel: ChatbotViewModel,
    val message: ManualMessage,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // The flags argument is unused; the saved flags get bit 0 set (6 becomes 7) before
        // updateChangedFlags adjusts them.
        ManualMessageItem(viewModel, message, composer, updateChangedFlags(changedFlags or 1))
    }
}
