/*
 * Stores the arguments of one baseButton call, namely text, size, padding, enabled state and click
 * handler, and replays that call whenever the instance is invoked from composition.
 */
package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

internal class PaddedTextButtonUpdate(
    private val text: String,
    private val fontSize: TextUnit,
    private val padding: PaddingValues,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
) {

    @Composable
    operator fun invoke() {
        // The constructor order differs from the order of these named arguments, so callers must
        // follow the constructor.
        baseButton(
            text = text,
            fontSize = fontSize,
            padding = padding,
            enabled = enabled,
            onClick = onClick
        )
    }
}
