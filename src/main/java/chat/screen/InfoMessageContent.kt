/*
 * Stores a FreeTextInquiryMessage and change flags and, when a Composer invokes it, draws
 * FreeTextInquiryMessageItem for that message; no view model is involved.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package chat.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.chatbot.message.FreeTextInquiryMessage

class InfoMessageContent(
    val message: FreeTextInquiryMessage,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // The flags given here are the saved ones with bit 0 set; the flags argument is not read.
        FreeTextInquiryMessageItem(message, composer, updateChangedFlags(changedFlags or 1))
    }
}
