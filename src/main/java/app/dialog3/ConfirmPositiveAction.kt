/*
 * Positive-button action that reports the POSITIVE name under "confirm_dialog_result" to the
 * fragment's parent fragment manager, then dismisses the dialog.
 */
package app.dialog3

import android.app.Dialog
import androidx.core.os.bundleOf

class ConfirmPositiveAction(private val fragment: ConfirmDialogFragment2, private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        val result = ConfirmDialogFragment2.Result.POSITIVE
        fragment.parentFragmentManager.setFragmentResult("confirm_dialog_result", bundleOf("result" to result.name))
        dialog.dismiss()
    }
}
