package app.calsatix

import android.app.Dialog
import androidx.core.os.bundleOf
import app.dialog3.ConfirmDialogFragment2

class ConfirmCancelAction(private val fragment: ConfirmDialogFragment2, private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        val result = ConfirmDialogFragment2.Result.NEGATIVE
        fragment.parentFragmentManager.setFragmentResult("confirm_dialog_result", bundleOf("result" to result.name))
        dialog.dismiss()
    }
}
