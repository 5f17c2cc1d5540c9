/*
 * Builds a non-cancelable confirm dialog asking the user to set up the printer again. It reuses
 * the BadIntensityBinding layout, fills in its message and confirm text, and routes the confirm
 * and cancel views to listeners holding the shared ChatbotSignals view model found for the parent
 * fragment or the activity; a screen view is logged each time the dialog is built.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.ui.handlers.SetupClickListener
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.BadIntensityBinding
import app.dialog.AlertDialogBuilder
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class ResetupDialogFragment : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is nested in a fragment, that fragment is passed to ViewModelLookup.get. Otherwise the
        // activity is passed.
        val owner: Any = if (parentFragment == null) requireActivity() else requireParentFragment()

        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, owner) as ChatbotSignals

        val inflater = layoutInflater

        val binding = BadIntensityBinding.inflate(inflater)

        val view = binding.getRoot()

        val messageTextView = binding.message
        val confirmTextView = binding.positiveButton
        val cancelTextView = binding.cancellationButton

        val builder = AlertDialogBuilder(activity)

        messageTextView.setText(getString(R.string.resetup_dialog_fragment_message))

        confirmTextView.setText(getString(R.string.dialog_positive))

        // Type 0 makes DialogClickListener post null to signal48 of the view model.
        confirmTextView.setOnClickListener(DialogClickListener(viewModel, 0))

        cancelTextView.setOnClickListener(SetupClickListener(viewModel, 1))

        // Logged on every onCreateDialog call, so a recreated dialog logs again.
        AnalyticsLogger.logScreenView("NWDiagnosticsResetupPrinterBecauseChangeConnectionPrinter")

        return builder.setView(view).create()
    }
}
