package chat.screen

import androidx.compose.runtime.MutableState

/**
 * Stores the input, cut to at most 500 characters, in [textState].
 */
class TextLimitHandler(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Longer input is truncated, not rejected: a 600-character paste keeps the first 500.
        val s1 = input.take(500)
        textState.value = s1
    }
}
