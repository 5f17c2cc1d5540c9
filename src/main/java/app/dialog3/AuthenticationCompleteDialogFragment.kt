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
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.Dispatchers

class AuthenticationCompleteDialogFragment : NonCancelableDialogFragment() {

    /**
     * Builds the dialog from the inflated layout, or throws NullPointerException naming the first
     * absent required child view.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Without arguments there is no email or scan flag to show, so the fragment dismisses
        // itself and returns the base dialog.
        val arguments = arguments ?: run {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        // The view model comes from the parent fragment when there is one, otherwise from the
        // activity, so it is shared with that host.
        val owner: ViewModelStoreOwner = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelProvider(owner)[PpclProcessingViewModel::class]
        val view = layoutInflater.inflate(2131493083, null, false)

        // Holds the ID of the lookup in progress and advances after each success, so the exception
        // names the first missing view.
        var missingId = 2131296602
        val okButton = ViewBindings.findChildViewById<TextView>(view, 2131296602)
        if (okButton != null) {
            missingId = 2131296757
            val message = ViewBindings.findChildViewById<TextView>(view, 2131296757)
            if (message != null) {
                missingId = 2131297101
                val scanAndPrintButton = ViewBindings.findChildViewById<TextView>(view, 2131297101)
                if (scanAndPrintButton != null) {
                    missingId = 2131297104
                    val mailAddressLabel = ViewBindings.findChildViewById<TextView>(view, 2131297104)
                    if (mailAddressLabel != null) {
                        val root = view as ConstraintLayout
                        val dialog = AlertDialogBuilder(requireContext())
                            .setView(root)
                            .create()

                        message.text = getString(2131886776, getString(2131886253))
                        // Prepares the preference files and dispatchers of the account components; the results are not needed here.
                        val context = MyApplication.getAppContext()
                        context.getSharedPreferences("CANON_ID_TOKEN_MANAGER", Context.MODE_PRIVATE)
                        Dispatchers.Default
                        Dispatchers.IO
                        CpcAuthUtils()
                        MyApplication.getAppContext().getSharedPreferences("cpc_printer_preferences", Context.MODE_PRIVATE)
                        MyApplication.getAppContext().getSharedPreferences("canon_id_preferences", Context.MODE_PRIVATE)
                        MyApplication.getAppContext().getSharedPreferences("canon_id_support_status_preference", Context.MODE_PRIVATE)
                        mailAddressLabel.text = getString(2131886775, arguments.getString("key_canon_id_email"))
                        // Both listeners get this fragment so they can dismiss it after posting to
                        // the shared view model.
                        scanAndPrintButton.setOnClickListener(EnhancedScanClickListener(viewModel, arguments, this))
                        okButton.setOnClickListener(RetryDismissClickListener(viewModel, this))
                        return dialog
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
