/*
 * Bundles a modifier, label, font size, enabled flag and click callback, and on invocation hands
 * all of them to outlinedButton in a single composable call.
 */
package app.calsatix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit

internal class ModifierButtonUpdate(
    private val changedFlags: Int,
    private val fontSize: TextUnit,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val text: String,
    private val enabled: Boolean,
) {

    /**
     * Each call reads the constructor values, so a new instance is needed to change any argument.
     */
    @Composable
    operator fun invoke() {
        outlinedButton(
            modifier = modifier,
            text = text,
            fontSize = fontSize,
            enabled = enabled,
            onClick = onClick
        )
    }
}
