/*
 * Renders a dialog text button with composable content as its label. A click clears openDialog and
 * then calls onDismiss.
 */
package app.calsatix

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class DialogButtonLambda(
        private val onDismiss: () -> Unit,
        private val openDialog: MutableState<Boolean>,
        private val content: @Composable () -> Unit
) {

    @Composable
    operator fun invoke() {
        // The key is only onDismiss, so one click action survives recompositions and a new
        // openDialog alone does not rebuild it.
        val onClick = remember(onDismiss) { OkClickAction(onDismiss, openDialog) }
        TextButton(onClick = onClick) {
            content()
        }
    }
}
