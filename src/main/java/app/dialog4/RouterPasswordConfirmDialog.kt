/*
 * Inflates the router_and_computer_password_confirmation layout into a dialog that needs no
 * arguments and wires its controls to the ChatbotSignals view model. Six child views must exist.
 * Two of them, router and next, get click handlers, and the rest are only checked. The router link
 * appears only above API level 28, and the continue button posts signal32 through
 * SwitchClickListener.
 */
package app.dialog4

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.ui.handlers.ClickAction
import app.ui.handlers.InkInfoClickListener
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class RouterPasswordConfirmDialog : NonCancelableDialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent: Any = if (parentFragment == null) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        val vm: ChatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals
        val binding: View = layoutInflater.inflate(R.layout.router_and_computer_password_confirmation, null, false)
        // Each required child view must exist, otherwise the first missing one is reported
        ViewBindings.findChildViewById<ImageView>(binding, R.id.router_password_confirm_dialog_on_create_dialog)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router_password_confirm_dialog_on_create_dialog))
        val router: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.router)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router))
        ViewBindings.findChildViewById<TextView>(binding, R.id.router_password_confirm_dialog_on_create_dialog_3e9)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router_password_confirm_dialog_on_create_dialog_3e9))
        ViewBindings.findChildViewById<TextView>(binding, R.id.router_password_confirm_dialog_on_create_dialog_3ea)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.router_password_confirm_dialog_on_create_dialog_3ea))
        ViewBindings.findChildViewById<TextView>(binding, R.id.title_view)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.title_view))
        val next: TextView = ViewBindings.findChildViewById<TextView>(binding, R.id.next)
            ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(R.id.next))
        // The cast requires the inflated root to be a LinearLayout; another root type throws
        // ClassCastException.
        val nonnull: LinearLayout = binding as LinearLayout
        // For API 28 and below the router link is removed with GONE; from API 29 on it runs
        // ClickAction with 2.
        if (Build.VERSION.SDK_INT <= 28) {
            router.visibility = View.GONE
        } else {
            router.setOnClickListener(ClickAction(vm, 2))
        }
        next.setOnClickListener(InkInfoClickListener(vm, 1))
        AnalyticsLogger.logScreenView("RouterPasswordConfirmationProcedure")
        // SwitchClickListener with kind 0 casts its target to ChatbotSignals and posts signal32,
        // so the view model must be what is passed here.
        return AlertDialogBuilder(activity)
            .setView(nonnull)
            .setPositiveButton(R.string.barcode_scan_continue, SwitchClickListener(vm, 0))
            .create()
    }
}
