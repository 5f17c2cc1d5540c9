/*
 * View click handler that posts failureDismissClicked and then dismisses the owning
 * FailureConfirmDialog. The fragment is closed by hand because this is a plain view click, not a
 * dialog button.
 */
package app.dialog4

import android.view.View
import app.viewmodel2.ChatbotSignals

class DismissClickListener(
    val viewModel: ChatbotSignals,
    val fragment: FailureConfirmDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        viewModel.failureDismissClicked.postValue(null)
        fragment.dismiss()
    }
}
