/*
 * Builds a non-cancelable confirm dialog telling the user the password was wrong. Like the
 * re-setup dialog it reuses the BadIntensityBinding layout, fills in the message and confirm text,
 * and routes both clickable views to listeners holding the shared ChatbotSignals view model found
 * for the parent fragment or the activity.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.ui.handlers.SetupActionClickListener2
import app.ui.handlers.SetupClickListener2
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.BadIntensityBinding
import app.dialog.AlertDialogBuilder
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class WrongPasswordDialogFragment : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is nested in a fragment, that fragment is passed to ViewModelLookup.get. Otherwise the
        // activity is passed.
        val owner: Any = if (parentFragment == null) requireActivity() else requireParentFragment()

        val inflater = layoutInflater

        val binding = BadIntensityBinding.inflate(inflater)

        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, owner) as ChatbotSignals

        val view = binding.getRoot()

        val messageTextView = binding.message
        val confirmTextView = binding.positiveButton
        val cancelTextView = binding.cancellationButton

        val builder = AlertDialogBuilder(activity)

        messageTextView.setText(getString(R.string.wrong_password_dialog_fragment_message))

        confirmTextView.setText(getString(R.string.dialog_positive))

        // Confirm and cancel both pass type 1, to SetupActionClickListener2 and
        // SetupClickListener2 respectively.
        confirmTextView.setOnClickListener(SetupActionClickListener2(viewModel, 1))

        cancelTextView.setOnClickListener(SetupClickListener2(viewModel, 1))

        // Logged on every onCreateDialog call, so a recreated dialog logs again.
        AnalyticsLogger.logScreenView("NWDiagnosticsResetupPrinterBecauseWrongPassword")

        return builder.setView(view).create()
    }
}
