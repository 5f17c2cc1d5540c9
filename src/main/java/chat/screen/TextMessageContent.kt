/*
 * Holds a UserMessage, an enabled flag and change flags, and draws UserMessageItem with them when
 * a Composer invokes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.UserMessage

class TextMessageContent(
    val message: UserMessage,
    val enabled: Boolean,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // enabled passes through unchanged; the saved flags get bit 0 set and the flags argument
        // is ignored.
        UserMessageItem(message, enabled, composer, updateChangedFlags(changedFlags or 1))
    }
}
