/*
 * Shows the message for a failed diagnosis in the shared BadIntensityBinding layout, with the
 * positive button relabelled to the Wi-Fi setting label. The positive button goes to
 * SettingsClickListener and the cancellation button to UserInfoSaveClickListener, each built with
 * the signals instance and a fixed argument. The screen view is logged once the buttons are wired.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.BadIntensityBinding
import app.ui.handlers.SettingsClickListener
import app.ui.handlers.UserInfoSaveClickListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class OtherConnectionDiagnosticsDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        val badBinding = BadIntensityBinding.inflate(layoutInflater)
        val view = badBinding.root
        val messageText = badBinding.message
        val positiveButton = badBinding.positiveButton
        val cancelButton = badBinding.cancellationButton

        messageText.text = getString(R.string.diagnosis_fail_description)
        positiveButton.text = getString(R.string.label_wifi_setting)
        // The two buttons use different fixed arguments, 2 for settings and 1 for the cancellation
        // handler.
        positiveButton.setOnClickListener(SettingsClickListener(viewModel, 2))
        cancelButton.setOnClickListener(UserInfoSaveClickListener(viewModel, 1))

        AnalyticsLogger.logScreenView("NWDiagnosticsOtherConnectionMethod")

        return AlertDialogBuilder(activity)
            .setView(view)
            .create()
    }
}
