/*
 * Negative-button handler that dismisses the CPC confirmation, queues Back on the shared view
 * model and logs the tap as "cancel".
 */
package app.dialog3

import android.content.DialogInterface
import app.analytics.AnalyticsLogger

class CpcUnregisterCancelListener(
    private val owner: CpcCancelConfirmDialogFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.dismiss()
        // The view model is scoped to the activity, so it stays usable after dismiss().
        val viewModel = owner.viewModel
        viewModel.onBackClick()
        AnalyticsLogger.logDialogButtonTap("CpcUnregisterConfirmation", "cancel")
    }
}
