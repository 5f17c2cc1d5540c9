/*
 * Draws RetryMessageItem for the stored ChatbotViewModel when a Composer calls it, with no message
 * of its own to pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.viewmodel2.ChatbotViewModel

class ChatScreenContent(
    val viewModel: ChatbotViewModel,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // The saved flags with bit 0 set are sent on; the flags parameter is ignored.
        RetryMessageItem(viewModel, composer, updateChangedFlags(changedFlags or 1))
    }
}
