/*
 * Builds a dialog that cannot be cancelled and is shown after authentication completes. It shows
 * the account email passed in the arguments and offers two buttons. The scan-and-print button
 * hands off to EnhancedScanClickListener and the OK button to RetryDismissClickListener. Both
 * listeners post to a PpclProcessingViewModel taken from the hosting fragment or activity, then
 * dismiss this dialog. The required views are looked up one after another, and the first one that
 * is missing stops creation with its resource name.
 */
package app.dialog3

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewbinding.ViewBindings
import app.renneria.cpc.CpcAuthUtils
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.viewmodel2.PpclProcessingViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.Dispatchers

class AuthenticationCompleteDialogFragment : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Without arguments the dialog dismisses itself and returns the base dialog, so the email
        // and the scan flag are never read from a missing bundle.
        val arguments = arguments ?: run {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // Uses the parent fragment as the owner when nested, otherwise the activity, so this
        // dialog and that owner share one view model instance.
        val owner: ViewModelStoreOwner = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelProvider(owner)[PpclProcessingViewModel::class]
        val view = layoutInflater.inflate(R.layout.dialog_authentication_complete, null, false)

        // missingId is moved ahead before each lookup, so when a lookup returns null it names that
        // view; for example, if the message view is absent it holds R.id.message.
        var missingId = R.id.ok_button_15a
        val okButton = ViewBindings.findChildViewById<TextView>(view, R.id.ok_button_15a)
        if (okButton != null) {
            missingId = R.id.message
            val message = ViewBindings.findChildViewById<TextView>(view, R.id.message)
            if (message != null) {
                missingId = R.id.scan_and_print_button
                val scanAndPrintButton = ViewBindings.findChildViewById<TextView>(view, R.id.scan_and_print_button)
                if (scanAndPrintButton != null) {
                    missingId = R.id.mail_address_label
                    val mailAddressLabel = ViewBindings.findChildViewById<TextView>(view, R.id.mail_address_label)
                    if (mailAddressLabel != null) {
                        // Assumes the inflated root is a ConstraintLayout; any other root type
                        // throws ClassCastException here.
                        val root = view as ConstraintLayout
                        val dialog = AlertDialogBuilder(requireContext())
                            .setView(root)
                            .create()

                        message.text = getString(R.string.authentication_complete_dialog_fragment_message, getString(R.string.item_dialog_helper_message))
                        // Prepares the preference files and dispatchers of the account components; the results are not needed here.
                        val context = MyApplication.getAppContext()
                        context.getSharedPreferences("CANON_ID_TOKEN_MANAGER", Context.MODE_PRIVATE)
                        Dispatchers.Default
                        Dispatchers.IO
                        CpcAuthUtils()
                        MyApplication.getAppContext().getSharedPreferences("cpc_printer_preferences", Context.MODE_PRIVATE)
                        MyApplication.getAppContext().getSharedPreferences("canon_id_preferences", Context.MODE_PRIVATE)
                        MyApplication.getAppContext().getSharedPreferences("canon_id_support_status_preference", Context.MODE_PRIVATE)
                        // If the email argument is absent, getString returns null and that null is
                        // passed into the label's format.
                        mailAddressLabel.text = getString(R.string.authentication_complete_dialog_fragment_label, arguments.getString("key_canon_id_email"))
                        scanAndPrintButton.setOnClickListener(EnhancedScanClickListener(viewModel, arguments, this))
                        okButton.setOnClickListener(RetryDismissClickListener(viewModel, this))
                        return dialog
                    }
                }
            }
        }
        // Reached only after one lookup failed; the error carries the resource name of that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
