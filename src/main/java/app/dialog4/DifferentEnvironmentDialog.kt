/*
 * Builds a dialog through DialogFactory.createMultiFieldDialog that lists the phone's SSID and the
 * printer's SSID, both read from the fragment arguments. The SSIDs appear beside their labels,
 * together with guidance text and a setup guide button. Button presses go to
 * DifferentEnvironmentCallbacks, which turns each of its three callbacks into a post on a separate
 * ChatbotSignals signal. The screen view is logged only after the dialog has been built.
 */
package app.dialog4

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.dialog3.DialogFactory
import app.printer.select2.NonCancelableDialogFragment
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Shows the phone's and the printer's SSIDs in a dialog
 * with three buttons that signal the view model.
 */
public class DifferentEnvironmentDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args: Bundle? = arguments
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        // The view model lookup above runs before this test, so a detached fragment still throws
        // even when arguments are missing. Without arguments, the fragment dismisses itself and
        // returns the base dialog.
        if (args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // Either key may be absent, in which case null is passed to the factory in place of that
        // SSID.
        val phoneSSID: String? = args.getString("KEY_PHONE_CONNECTED_SSID")
        val printerSSID: String? = args.getString("KEY_PRINTER_CONNECTED_SSID")

        val alertDialog: AlertDialog = DialogFactory.createMultiFieldDialog(
            requireActivity(), getString(R.string.different_environment_dialog_text),
            getString(R.string.qr_sbc_diff_env_about_ssid), phoneSSID,
            getString(R.string.different_environment_dialog_text_159), printerSSID,
            getString(R.string.qr_sbc_fix_diff_env_please_check_ssid_with_labels),
            getString(R.string.qr_sbc_fix_diff_env_please_check_label),
            getString(R.string.qr_sbc_setup_guide_btn), DifferentEnvironmentCallbacks(vm))
        AnalyticsLogger.logScreenView("NWDiagnosticsDifferentEnvironmentPhoneAndPrinter")
        return alertDialog
    }

    /**
     * Forwards each of the dialog's three buttons to its own view model signal.
     */
    public class DifferentEnvironmentCallbacks(
        private val signals: ChatbotSignals)
        : DialogFactory.MultiFieldCallback {

        override fun onFirstButton() {
            signals.signal47.postValue(null)
        }

        override fun onSecondButton() {
            signals.signal42.postValue(null)
        }

        override fun onThirdButton() {
            signals.signal43.postValue(null)
        }
    }
}
