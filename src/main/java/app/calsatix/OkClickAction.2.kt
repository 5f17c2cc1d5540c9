package app.calsatix

import androidx.compose.runtime.MutableState

// Closes the dialog, then runs the caller's OK action.
class OkClickAction(val onOkClick: () -> Unit, val openDialog: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        // The dialog is hidden before the action runs, so it stays closed even if the action
        // throws.
        openDialog.value = false
        onOkClick()
    }
}
