/*
 * Shows the bad-intensity tip for phone and router in the shared BadIntensityBinding layout, with
 * the positive button relabelled to the next label. Each button hands off to a ChatbotSignals
 * handler built with a fixed argument. The dialog itself posts nothing, and the screen view is
 * logged after the buttons are wired.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.BadIntensityBinding
import app.ui.handlers.DialogClickHandler
import app.ui.handlers.ReplacePaperClickListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class BadIntensityPhoneRouterDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        val badBinding = BadIntensityBinding.inflate(layoutInflater)
        val view = badBinding.root
        val messageText = badBinding.message
        val positiveButton = badBinding.positiveButton
        val cancelButton = badBinding.cancellationButton

        messageText.text = getString(R.string.bad_intensity_phone_router_tip)
        positiveButton.text = getString(R.string.label_next)

        // The positive button goes to DialogClickHandler and the cancellation button to
        // ReplacePaperClickListener, each with the same signals instance.
        positiveButton.setOnClickListener(DialogClickHandler(viewModel, 1))
        cancelButton.setOnClickListener(ReplacePaperClickListener(viewModel, 1))

        AnalyticsLogger.logScreenView("NWDiagnosticsBadIntensityPhoneAndRouter")

        return AlertDialogBuilder(activity)
            .setView(view)
            .create()
    }
}
