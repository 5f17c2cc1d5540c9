/*
 * Shows the bad-intensity tip for printer and router as a plain message dialog. Its single
 * positive button posts badIntensityPrinterRouterConfirmed through BadIntensityOkListener.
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

class BadIntensityPrinterRouterDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AnalyticsLogger.logScreenView("CLSBadIntensityPrinterAndRouter")
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        // No negative button and no custom view are set, so acknowledging the tip is the only
        // action the dialog offers.
        return AlertDialogBuilder(activity).setMessage(R.string.bad_intensity_printer_router_tip)
            .setPositiveButton(R.string.label_do_nothing, BadIntensityOkListener(viewModel))
            .create()
    }
}
