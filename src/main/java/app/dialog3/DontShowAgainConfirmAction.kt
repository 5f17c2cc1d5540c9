/*
 * A no-argument action that reads the checkbox state when it runs, not when it is built, and
 * passes that value to the callback.
 */
package app.dialog3

import androidx.compose.runtime.MutableState

class DontShowAgainConfirmAction(private val dontShowAgainChecked: MutableState<Boolean>, private val onPositive: (confirmed: Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onPositive(dontShowAgainChecked.value)
    }
}
