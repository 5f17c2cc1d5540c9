package chat.screen

import androidx.compose.runtime.MutableState

/**
 * Strips the characters matched by [controlCharRegex] from the entered text and,
 * if anything is left, sends it and clears the input.
 */
class SanitizeAndSubmitAction(
    private val sendMessage: SendMessageLambda,
    private val textToInputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val value = textToInputState.value

        val s = controlCharRegex.replace(value, "")

        // If only filtered characters were entered, nothing is sent and the input is kept.
        if (s.length > 0) {
            sendMessage.invoke(s)
            textToInputState.value = ""
        }
    }
}
