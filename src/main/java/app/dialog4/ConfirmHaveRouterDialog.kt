/*
 * Asks the user whether they have a router and routes the answer through ChatbotSignals. Yes goes
 * to FinishOnClickListener2 with the argument 1. No goes to HelpClickListener, which posts
 * noRouterSelected.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.FinishOnClickListener2
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class ConfirmHaveRouterDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        AnalyticsLogger.logScreenView("CLSConfirmHaveRouter")
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        // Both answers are dialog buttons, so the builder's standard positive and negative slots
        // carry the yes and no choices.
        return AlertDialogBuilder(activity).setMessage(getString(R.string.confirm_have_router))
            .setPositiveButton(R.string.label_yes, FinishOnClickListener2(viewModel, 1))
            .setNegativeButton(R.string.label_no, HelpClickListener(viewModel))
            .create()
    }
}
