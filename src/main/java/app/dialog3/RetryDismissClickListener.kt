/*
 * On click, posts a null retry event to the shared view model, then dismisses the authentication
 * dialog.
 */
package app.dialog3

import android.view.View
import app.viewmodel2.PpclProcessingViewModel

internal class RetryDismissClickListener(
    private val viewModel: PpclProcessingViewModel,
    private val fragment: AuthenticationCompleteDialogFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        viewModel.retryEvent.postValue(null)
        fragment.dismiss()
    }
}
