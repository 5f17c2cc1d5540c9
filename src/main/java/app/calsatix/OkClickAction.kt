/*
 * A click handler that closes a dialog by setting its open flag false, then runs onOkClick.
 */
package app.calsatix

import androidx.compose.runtime.MutableState

class OkClickAction(
        val onOkClick: () -> Unit,
        val openDialogDelegate: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        openDialogDelegate.value = false
        onOkClick()
    }
}
