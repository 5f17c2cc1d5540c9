/*
 * Builds a three-button dialog through DialogFactory.createImageDialog and connects its buttons
 * through NetworkConfigCallbacks. The first, second and third buttons post signal39, signal37 and
 * signal38 on the ChatbotSignals view model. The view model is resolved from the parent fragment
 * or the activity before the dialog is built, and the screen view is logged afterwards.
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
 * Shows a three-button dialog whose buttons signal the view model.
 */
public class NetworkConfigDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        val alertDialog: AlertDialog = DialogFactory.createImageDialog(requireContext(),
            getString(R.string.common_try_again_btn), -1, getString(R.string.common_ok),
            getString(R.string.qr_sbc_select_another_printer_btn),
            getString(R.string.qr_sbc_setup_guide_btn), NetworkConfigCallbacks(vm))
        AnalyticsLogger.logScreenView("NWDiagnosticsConfirmNetworkConfigurationInformation")
        return alertDialog
    }

    /**
     * Forwards each of the dialog's three buttons to its own view model signal.
     */
    public class NetworkConfigCallbacks(private val signals: ChatbotSignals) :
        DialogFactory.ThreeButtonCallback {

        override fun onFirstButton() {
            signals.signal39.postValue(null)
        }

        override fun onSecondButton() {
            signals.signal37.postValue(null)
        }

        override fun onThirdButton() {
            signals.signal38.postValue(null)
        }
    }
}
