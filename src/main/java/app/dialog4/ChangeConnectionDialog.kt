package app.dialog4

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.settings.SettingsIntents
import app.dialog.AlertDialogBuilder
import app.ui.handlers.ActionClickListener2
import app.ui.handlers.MenuClickDispatcher
import app.ui.handlers.PrinterMenuClickListener
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class ChangeConnectionDialog : NonCancelableDialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context? = getContext()
        val args: Bundle? = getArguments()
        // Both a context and arguments are required; if either is missing the dialog dismisses
        // itself and returns the base dialog.
        if (context == null || args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // A missing SSID key gives null, which leaves the SSID view empty.
        val ssid: String? = args.getString("KEY_PRINTER_CONNECTED_SSID")
        // The view model owner is the parent fragment when this dialog is nested in one, otherwise
        // the hosting activity.
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        val binding: View = layoutInflater.inflate(R.layout.wifi_connection_select, null, false)
        // Each required child view must exist, otherwise the first missing one is reported
        val checkPhoneRouterConnection: TextView = ViewBindings.findChildViewById<TextView>(binding, 2131296276)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131296276))
        val checkPrinterRouterConnection: TextView = ViewBindings.findChildViewById<TextView>(binding, 2131296605)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131296605))
        // Eleven views are checked but only four are kept; the discarded lookups only assert that
        // those views exist.
        ViewBindings.findChildViewById<TextView>(binding, 2131296872)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131296872))
        ViewBindings.findChildViewById<ImageView>(binding, 2131297004)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297004))
        ViewBindings.findChildViewById<ImageView>(binding, 2131297005)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297005))
        ViewBindings.findChildViewById<LinearLayout>(binding, 2131297079)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297079))
        ViewBindings.findChildViewById<TextView>(binding, 2131297233)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297233))
        val startSettingsPanel: TextView = ViewBindings.findChildViewById<TextView>(binding, 2131297809)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297809))
        ViewBindings.findChildViewById<TextView>(binding, 2131297810)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297810))
        val ssidTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, 2131297844)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297844))
        ViewBindings.findChildViewById<TextView>(binding, 2131297845)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(2131297845))
        // The cast requires the layout's root to be a LinearLayout; any other root throws
        // ClassCastException.
        val ssidLayout: LinearLayout = binding as LinearLayout
        ssidTextView.text = ssid
        // When the settings panel is unavailable the settings link is removed with GONE instead of
        // getting a listener.
        if (!SettingsIntents
                .isSettingsPanelAvailable(1, requireActivity())) {
            startSettingsPanel.visibility = View.GONE
        } else {
            startSettingsPanel.setOnClickListener(PrinterMenuClickListener(vm, 1))
        }
        checkPhoneRouterConnection.setOnClickListener(MenuClickDispatcher(vm, 2))
        checkPrinterRouterConnection.setOnClickListener(ActionClickListener2(vm, 2))
        // Logged only after every required view is found, so a missing view throws before the
        // screen view is recorded.
        AnalyticsLogger.logScreenView("NWDiagnosticsChangeConnectionPhone")
        // The dialog has no buttons; every action goes through the click listeners set on its text
        // views.
        return AlertDialogBuilder(activity)
            .setView(ssidLayout)
            .create()
    }
}
