/*
 * Draws a TextButton whose click runs an OkClickAction built from the caller's handler and a
 * shared visibility state, with the caller's composable as the button's label.
 */
package app.calsatix

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DialogButtonContent(
    private val onClick: () -> Unit,
    private val visibleState: MutableState<Boolean>,
    private val content: @Composable () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Keyed only on onClick, so the same action is reused across recompositions until the
        // handler changes; a new visibleState alone does not rebuild it.
        val onClickAction = remember(onClick) {
            OkClickAction(onClick, visibleState)
        }

        TextButton(
            onClick = onClickAction,
            content = { content() }
        )
    }
}
