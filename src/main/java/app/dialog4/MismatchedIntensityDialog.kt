/*
 * Logs a screen view and shows a message dialog whose single continue button posts signal06
 * through ConfirmClickListener. The ChatbotSignals view model comes from the parent fragment when
 * there is one, otherwise from the activity. requireActivity also supplies the builder's context,
 * so the call throws if the fragment is detached.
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

public class MismatchedIntensityDialog : NonCancelableDialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragment: Any = if (parentFragment == null)  {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, fragment) as ChatbotSignals
        AnalyticsLogger.logScreenView("CLSImprovedIntensityPhoneAndPrinter")
        return AlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.qr_clsimpal_message))
            .setPositiveButton(R.string.barcode_scan_continue, ConfirmClickListener(vm))
            .create()
    }
}
