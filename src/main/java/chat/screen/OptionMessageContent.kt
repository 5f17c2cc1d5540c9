/*
 * Pairs a ChatbotViewModel with a ChoiceMessage and saved flags, drawing ChoiceMessageItem for
 * them each time a Composer invokes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.ChoiceMessage
import app.viewmodel2.ChatbotViewModel

class OptionMessageContent(
    val viewModel: ChatbotViewModel,
    val message: ChoiceMessage,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // The call ignores flags and sends the saved ones with bit 0 forced on.
        ChoiceMessageItem(viewModel, message, composer, updateChangedFlags(changedFlags or 1))
    }
}
