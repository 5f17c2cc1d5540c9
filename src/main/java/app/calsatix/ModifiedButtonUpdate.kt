/*
 * Captures the arguments for one alertDialogPositiveButton call so that the call can be replayed
 * later as a plain composable invocation.
 */
package app.calsatix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit

internal class ModifiedButtonUpdate(
    private val changedFlags: Int,
    private val fontSize: TextUnit,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val text: String?,
    private val enabled: Boolean,
) {

    @Composable
    operator fun invoke() {
        // The text may be null here and is handed on unchanged to alertDialogPositiveButton.
        alertDialogPositiveButton(
            text = text,
            fontSize = fontSize,
            enabled = enabled,
            modifier = modifier,
            onClick = onClick
        )
    }
}
