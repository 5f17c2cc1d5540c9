/*
 * Handler for the failure dialog's OK button: it posts failureConfirmed on ChatbotSignals and then
 * dismisses the owning fragment.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class DismissConfirmListener(
    val viewModel: ChatbotSignals,
    val fragment: FailureConfirmDialog
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        viewModel.failureConfirmed.postValue(null)
        fragment.dismiss()
    }
}
