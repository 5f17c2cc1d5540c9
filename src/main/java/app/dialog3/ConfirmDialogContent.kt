/*
 * Compose content for a confirm dialog that passes the texts and two actions to ConfirmDialog.
 */
package app.dialog3

import android.app.Dialog
import androidx.compose.runtime.Composable
import app.calsatix.ConfirmCancelAction
import app.calsatix.ConfirmDialog

class ConfirmDialogContent(
    private val title: String,
    private val message: String,
    private val buttonText: String,
    private val fragment: ConfirmDialogFragment2,
    private val dialog: Dialog,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each composition builds fresh actions, and both are bound to the same fragment and
        // dialog, so either one can close this dialog.
        val positiveAction = ConfirmPositiveAction(
            fragment,
            dialog
        )
        val cancelAction = ConfirmCancelAction(fragment, dialog)
        ConfirmDialog(title, message, buttonText, positiveAction, cancelAction)
    }
}
