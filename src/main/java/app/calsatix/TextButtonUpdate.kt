/*
 * Captures one primaryButton call's text, size, padding, enabled flag and click handler, and
 * replays that call when the instance is invoked in composition.
 */
package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

internal class TextButtonUpdate(
    private val text: String,
    private val fontSize: TextUnit,
    private val padding: PaddingValues,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
) {

    @Composable
    operator fun invoke() {
        primaryButton(
            text = text,
            fontSize = fontSize,
            padding = padding,
            enabled = enabled,
            onClick = onClick
        )
    }
}
