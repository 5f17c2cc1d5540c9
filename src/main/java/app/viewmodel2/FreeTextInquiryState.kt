/*
 * Holds whether a free-text input area is shown, with node, message and disclaimer strings that
 * default to empty.
 */
package app.viewmodel2

data class FreeTextInquiryState(
    val inputAreaVisible: Boolean = false,
    val nodeId: String = "",
    val messageId: String = "",
    val disclaimerNotice: String = ""
)
