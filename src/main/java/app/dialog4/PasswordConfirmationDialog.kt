/*
 * Shows a dialog built from ConfirmWifiBinding that displays the printer's SSID from the
 * arguments. It offers entries for Wi-Fi settings, the router and another connection, each
 * reporting to the ChatbotSignals view model. The continue button posts signal27 through
 * ClearAlertClickListener.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.settings.SettingsIntents
import app.dialog.AlertDialogBuilder
import app.ui.binding.ConfirmWifiBinding
import app.ui.handlers.ErrorClickListener
import app.ui.handlers.MenuClickListener
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class PasswordConfirmationDialog : NonCancelableDialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args: Bundle? = arguments
        // With no arguments there is no SSID to show, so the fragment dismisses itself and hands
        // back the base dialog.
        if (args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // An absent SSID key yields null, which leaves the SSID view empty.
        val ssid: String? = args.getString("KEY_PRINTER_CONNECTED_SSID")
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        val binding: ConfirmWifiBinding = ConfirmWifiBinding.inflate(getLayoutInflater())
        val layout: LinearLayout = binding.root
        val wifiSettingsButton: View = binding.confirmWifiSettingsButton
        val routerTextView: View = binding.confirmWifiRouterButton
        val otherConnectionTextView: View = binding.tryOtherConnectionButton
        val ssidTextView:TextView = binding.ssid
        ssidTextView.text = ssid
        // The settings button gets WifiSettingsClickListener, which posts signal24, only when
        // SettingsIntents reports the panel as available for 1; otherwise the button is removed
        // from the layout with GONE.
        if (SettingsIntents.isSettingsPanelAvailable(1, requireActivity())) {
            wifiSettingsButton.setOnClickListener(WifiSettingsClickListener(vm))
        } else {
            wifiSettingsButton.visibility = View.GONE
        }
        routerTextView.setOnClickListener(ErrorClickListener(vm, 1))
        otherConnectionTextView.setOnClickListener(MenuClickListener(vm, 1))
        AnalyticsLogger.logScreenView("PasswordConfirmationProcedure")
        return AlertDialogBuilder(activity)
            .setView(layout)
            .setPositiveButton(
                getString(R.string.barcode_scan_continue),
                ClearAlertClickListener(vm))
            .create()
    }
}
