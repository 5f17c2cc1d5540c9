/*
 * Builds the non-cancelable bad-intensity tip dialog for phone and printer from a layout inflated
 * by hand. Three child views are looked up in a fixed order. Only when all three exist is the
 * message filled and the two buttons wired to ChatbotSignals handlers. Otherwise the method
 * throws, naming the first missing view. The screen view is logged before any lookup, so it is
 * recorded even when building fails.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.MultiActionClickListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import androidx.viewbinding.ViewBindings
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class BadIntensityPhonePrinterDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With isCancelable false, back presses and touches outside the dialog do not dismiss it;
        // only the button handlers move the flow on.
        isCancelable = false
        AnalyticsLogger.logScreenView("CLSBadIntensityPhoneAndPrinter")
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        val view = layoutInflater.inflate(R.layout.layout_bad_intensity_phone_printer, null, false)
        // ID of the view looked up last, reported if it is missing
        var missingId = R.id.phone_action_button
        val phoneActionButton = ViewBindings.findChildViewById<TextView>(view, R.id.phone_action_button)
        // Each lookup first stores its ID in missingId. For example, if phone_action_button is
        // found but secondary_action_button is not, missingId still holds secondary_action_button
        // when the chain falls through, and the exception names it.
        if (phoneActionButton != null) {
            missingId = R.id.secondary_action_button
            val secondaryButton = ViewBindings.findChildViewById<TextView>(view, R.id.secondary_action_button)
            if (secondaryButton != null) {
                missingId = R.id.message_text
                val messageText = ViewBindings.findChildViewById<TextView>(view, R.id.message_text)
                if (messageText != null) {
                    // The cast requires the layout root to be a LinearLayout; any other root type
                    // fails here.
                    val root = view as LinearLayout

                    // The tip string is used as a format pattern, and hyphen_text is substituted
                    // for its first placeholder.
                    messageText.text = String.format(
                        getString(R.string.bad_intensity_phone_printer_tip),
                        getString(R.string.hyphen_text)
                    )
                    phoneActionButton.setOnClickListener(PhonePrinterClickListener(viewModel))
                    secondaryButton.setOnClickListener(MultiActionClickListener(viewModel, 3))

                    return AlertDialogBuilder(requireActivity())
                        .setView(root)
                        .create()
                }
            }
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the message is
        // readable.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
