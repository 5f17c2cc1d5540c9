/*
 * Keeps a TextMessage and change flags and draws TextMessageItem for that message when invoked
 * with a Composer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.TextMessage

class MessageErrorContent(
    val message: TextMessage,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // The passed flags are unused; the saved flags go on with the low bit set, e.g. 2 becomes
        // 3.
        TextMessageItem(message, composer, updateChangedFlags(changedFlags or 1))
    }
}
