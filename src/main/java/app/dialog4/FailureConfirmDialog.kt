/*
 * Builds the dialog shown when the network diagnostics fail, from a layout inflated by hand whose
 * eight child views must all be present. The lookups run in a fixed order, and each one stores its
 * ID before it checks. A missing view therefore makes the method throw with that view's resource
 * name. Only the two text buttons are used afterwards. Help is underlined and goes to
 * ToolbarClickListener. Dismiss posts failureDismissClicked, and the standard OK button posts
 * failureConfirmed; both of these paths then dismiss this fragment themselves. The images, layouts
 * and message view are checked for presence only.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.ToolbarClickListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import androidx.viewbinding.ViewBindings
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class FailureConfirmDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        AnalyticsLogger.logScreenView("CLSFailureAndConfirmNWDiagnostics")
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        val view = layoutInflater.inflate(R.layout.layout_failure_confirm, null, false)
        // ID of the view looked up last, reported if it is missing
        var missingId = R.id.dismiss_button
        // Worked case: if dismiss, help and failure_image1 are found but failure_image2 is not,
        // the chain stops at the fourth lookup with missingId still set to failure_image2, and
        // that name is reported.
        val dismissButton = ViewBindings.findChildViewById<TextView>(view, R.id.dismiss_button)
        if (dismissButton != null) {
            missingId = R.id.help_button
            val helpButton = ViewBindings.findChildViewById<TextView>(view, R.id.help_button)
            if (helpButton != null) {
                missingId = R.id.failure_image1
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.failure_image1) != null) {
                    missingId = R.id.failure_image2
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.failure_image2) != null) {
                        missingId = R.id.failure_image3
                        if (ViewBindings.findChildViewById<ImageView>(view, R.id.failure_image3) != null) {
                            missingId = R.id.failure_layout1
                            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.failure_layout1) != null) {
                                missingId = R.id.failure_layout2
                                if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.failure_layout2) != null) {
                                    missingId = R.id.failure_message
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.failure_message) != null) {
                                        // The cast requires the layout root to be a LinearLayout.
                                        val root = view as LinearLayout

                                        // This assignment adds underline to the existing paint
                                        // flags on the help text.
                                        helpButton.paintFlags = helpButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                        // The help button goes to ToolbarClickListener with the
                                        // argument 2, without dismissing the dialog.
                                        helpButton.setOnClickListener(ToolbarClickListener(viewModel, 2))
                                        dismissButton.setOnClickListener(DismissClickListener(viewModel, this))

                                        // The positive OK button is added by the builder alongside
                                        // the custom view, so the dialog offers the dismiss view
                                        // button and a standard OK button.
                                        return AlertDialogBuilder(requireContext())
                                            .setView(root)
                                            .setPositiveButton(R.string.label_ok, DismissConfirmListener(viewModel, this))
                                            .create()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
