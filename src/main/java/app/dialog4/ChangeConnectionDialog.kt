/*
 * Inflates the wifi_connection_select layout into a dialog that shows the printer's connected SSID
 * and wires up to three of its text views to the ChatbotSignals view model. Context and arguments
 * are checked first. Then every required child view is looked up, so a layout mismatch fails at
 * once with the view's resource name. The settings-panel entry is hidden when SettingsIntents
 * reports the panel as unavailable, and the screen view is logged before the dialog is built.
 */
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
        // Without a context or arguments there is nothing to show, so the fragment dismisses
        // itself and returns the base dialog, which keeps onCreateDialog returning a result.
        if (context == null || args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // A missing SSID key gives null, which leaves the SSID view empty once it is assigned
        // below.
        val ssid: String? = args.getString("KEY_PRINTER_CONNECTED_SSID")
        // The lookup owner is the parent fragment when this dialog is nested in one, otherwise the
        // activity; both require calls throw if the fragment is detached.
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        // The layout is inflated with no parent and without attaching; the dialog takes its root
        // as the custom view at the end.
        val binding: View = layoutInflater.inflate(R.layout.wifi_connection_select, null, false)
        // Each required child view must exist, otherwise the first missing one is reported
        val checkPhoneRouterConnection: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.something_error)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.something_error))
        val checkPrinterRouterConnection: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.check_printer_router_connection)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.check_printer_router_connection))
        // The result of this lookup and of the other unassigned ones is discarded; those views are
        // not used here and are only required to be present.
        ViewBindings.findChildViewById<TextView>(binding, R.id.change_connection_dialog_on_create_dialog)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog))
        ViewBindings.findChildViewById<ImageView>(binding, R.id.change_connection_dialog_on_create_dialog_2ec)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog_2ec))
        ViewBindings.findChildViewById<ImageView>(binding, R.id.change_connection_dialog_on_create_dialog_2ed)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog_2ed))
        ViewBindings.findChildViewById<LinearLayout>(binding, R.id.change_connection_dialog_on_create_dialog_337)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog_337))
        ViewBindings.findChildViewById<TextView>(binding, R.id.router_guide_dialog_fragment_on_create_dialog_3d1)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router_guide_dialog_fragment_on_create_dialog_3d1))
        // mobile_setting is the entry that the settings-panel check below either hides or wires.
        val startSettingsPanel: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.mobile_setting)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.mobile_setting))
        ViewBindings.findChildViewById<TextView>(binding, R.id.change_connection_dialog_on_create_dialog_612)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog_612))
        val ssidTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.ssid_text_view)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.ssid_text_view))
        ViewBindings.findChildViewById<TextView>(binding, R.id.change_connection_dialog_on_create_dialog_635)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.change_connection_dialog_on_create_dialog_635))
        // The root of the inflated layout must be a LinearLayout; any other root type makes this
        // cast throw ClassCastException.
        val ssidLayout: LinearLayout = binding as LinearLayout
        ssidTextView.text = ssid
        // The availability check is made with 1. When it returns false, the entry is removed from
        // the layout with GONE instead of being left visible without a click handler.
        if (!SettingsIntents
                .isSettingsPanelAvailable(1, requireActivity())) {
            startSettingsPanel.visibility = View.GONE
        } else {
            startSettingsPanel.setOnClickListener(PrinterMenuClickListener(vm, 1))
        }
        // Both router-check entries are wired whatever the settings-panel result was.
        checkPhoneRouterConnection.setOnClickListener(MenuClickDispatcher(vm, 2))
        checkPrinterRouterConnection.setOnClickListener(ActionClickListener2(vm, 2))
        AnalyticsLogger.logScreenView("NWDiagnosticsChangeConnectionPhone")
        // The dialog's content is only the inflated layout, with no message or builder buttons;
        // every action comes from the wired text views.
        return AlertDialogBuilder(activity)
            .setView(ssidLayout)
            .create()
    }
}
