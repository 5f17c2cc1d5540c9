/*
 * Replays one of two composables, chosen by an integer kind, and carries both arguments as untyped
 * values that are cast back when invoked.
 */
package app.calsatix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.cpc.navigation.LocalNavigationErrorDialog
import app.cpc2.AccessTokenHolder

internal class ScreenUpdateLambda(
    private val changedFlags: Int,
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) {

    @Composable
    operator fun invoke() {
        // For kind 0, first is a URL String and second a Modifier; for any other kind, first is an
        // AccessTokenHolder and second a no-argument callback.
        when (kind) {
            0 -> {
                // A value of the wrong type fails at the cast during composition.
                val value = first as String
                val value2 = second as Modifier
                WebViewScreen(
                    url = value,
                    modifier = value2
                )
            }

            else -> {
                val screen = first as AccessTokenHolder
                val onDismissRequest = second as () -> Unit
                LocalNavigationErrorDialog(
                    screenId = screen,
                    onOkClick = onDismissRequest
                )
            }
        }
    }
}
