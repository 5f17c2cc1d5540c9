/*
 * Builds the message dialog shown after the network configuration is confirmed. It has two
 * buttons, and each one reports to the ChatbotSignals view model. The negative button goes through
 * NegativeClickListener, which posts signal41. The positive button goes through
 * DialogButtonListener with the value 1. Each creation logs a screen view.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.ui.handlers.DialogButtonListener
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Shows a message dialog with a negative and a positive button,
 * each of which signals the view model.
 */
public class AfterConfirmNetworkDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model owner is the parent fragment when the dialog is nested in one, otherwise
        // the hosting activity; requireActivity throws if the fragment is not attached.
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        AnalyticsLogger.logScreenView("NWDiagnosticsAfterConfirmNetworkConfigurationInformation")
        return AlertDialogBuilder(activity)
            .setMessage(getString(R.string.common_conditions_apply))
            .setNegativeButton(R.string.cas_next_btn, NegativeClickListener(vm))
            .setPositiveButton(R.string.common_retry, DialogButtonListener(vm, 1))
            .create()
    }
}
