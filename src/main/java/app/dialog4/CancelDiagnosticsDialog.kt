/*
 * Asks the user whether to stop the diagnostics. The only button is a positive one whose listener
 * posts diagnosticsCanceled on ChatbotSignals.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class CancelDiagnosticsDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        AnalyticsLogger.logScreenView("NWDiagnosticsCancel")

        // Continuing the diagnostics has no button of its own; the dialog offers just the cancel
        // action.
        return AlertDialogBuilder(activity)
            .setMessage(getString(R.string.cancel_diagnosis_description))
            .setPositiveButton(R.string.label_cancel_diagnosis, CancelDiagnosticsListener(viewModel))
            .create()
    }
}
