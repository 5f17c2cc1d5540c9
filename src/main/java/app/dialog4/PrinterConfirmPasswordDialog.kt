/*
 * Inflates the wifi_password_exchange_confirmation layout to show the printer's SSID and the
 * password taken from the fragment arguments. Its text views and two dialog buttons report to the
 * ChatbotSignals view model. After the argument check, the view model is resolved, every required
 * view is looked up, and then the texts and listeners are set. The troubleshooting guide link is
 * offered only above API level 28, and the screen view is logged before the dialog is created.
 */
package app.dialog4

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.ui.handlers.MultiActionClickListener2
import app.ui.handlers.ReduceInkClickListener
import app.ui.handlers.SetupGuideClickListener
import app.dialog3.CancelClickListener3
import app.dialog3.DialogClickListener
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class PrinterConfirmPasswordDialog : NonCancelableDialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args: Bundle? = arguments
        // Both displayed values come from the arguments, so without them the fragment dismisses
        // itself and returns the base dialog.
        if (args == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        val ssid: String? = args.getString("KEY_PRINTER_CONNECTED_SSID")
        // Read from KEY_PRINTER_SENT_AP_PASSWORD; when the key is absent, null leaves the target
        // view empty.
        val password: String? = args.getString("KEY_PRINTER_SENT_AP_PASSWORD")
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        val binding: View = layoutInflater.inflate(R.layout.wifi_password_exchange_confirmation, null, false)
        // Each required child view must exist, otherwise the first missing one is reported
        val routerTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.router_text_view)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router_text_view))
        // The view with ID router serves as the troubleshooting guide link, while router_text_view
        // carries the router action.
        val troubleShootingGuideTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.router)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router))
        val penultimateStepTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.penultimate_step_text_view)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.penultimate_step_text_view))
        val ssidTextView: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.ssid_text_view)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.ssid_text_view))
        val tryAgain: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.next)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.next))
        // The inflated root must be a LinearLayout, otherwise this cast throws ClassCastException.
        val nonnull: LinearLayout = binding as LinearLayout
        ssidTextView.text = ssid
        // The password is shown as plain text in the view named for the penultimate step.
        penultimateStepTextView.text = password
        // API level 28 and below hide the guide link entirely. For example, API 28 hides it, while
        // API 29 wires SetupGuideClickListener with 2.
        if (Build.VERSION.SDK_INT <= 28) {
            troubleShootingGuideTextView.visibility = View.GONE
        } else {
            troubleShootingGuideTextView.setOnClickListener(SetupGuideClickListener(vm, 2))
        }
        routerTextView.setOnClickListener(ReduceInkClickListener(vm, 1))
        tryAgain.setOnClickListener(MultiActionClickListener2(vm, 1))
        AnalyticsLogger.logScreenView("NWDiagnosticsConfirmPassword")
        // Next goes to DialogClickListener and Cancel goes to CancelClickListener3, both with the
        // view model and 1, below the custom layout.
        return AlertDialogBuilder(activity)
            .setView(nonnull)
            .setPositiveButton(R.string.common_next, DialogClickListener(vm, 1))
            .setNegativeButton(R.string.common_cancel, CancelClickListener3(vm, 1))
            .create()
    }
}
