/*
 * Logs a screen view and then shows a message dialog with a single OK button. Pressing OK runs
 * ConfirmActionListener with the ChatbotSignals view model, which is found from the parent
 * fragment or, when there is none, from the activity.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Shows a message dialog whose positive button signals the view model.
 */
public class BadIntensityDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AnalyticsLogger.logScreenView("CLSBadIntensityPhoneAndPrinterSTASTA")
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        // The message string is a format pattern filled with the OK label, so the text can name
        // the same button the user must press.
        return AlertDialogBuilder(activity)
            .setMessage(String.format(
                getString(R.string.qr_clsstspm_message),
                getString(R.string.common_ok)))
            .setPositiveButton(R.string.common_ok, ConfirmActionListener(vm))
            .create()
    }
}
