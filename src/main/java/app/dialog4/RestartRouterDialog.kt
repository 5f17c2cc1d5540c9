/*
 * Shows the restart router and printer step, where the restart button stays disabled until at
 * least one of two checkboxes is ticked. The two check states live in fields on this fragment.
 * FirstCheckListener and SecondCheckListener each write one field and recompute the button state
 * from both. The five views are looked up in a fixed order and the method throws naming the first
 * one missing. The restart and cancel buttons go to ActionClickListener and ViewClickListener,
 * both with the argument 2.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.ActionClickListener
import app.ui.handlers.ViewClickListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import androidx.viewbinding.ViewBindings
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class RestartRouterDialog : NonCancelableDialogFragment() {

    /**
     * The check states are shared with the two checkbox listeners, which write them and read each
     * other's value, so the button depends on both boxes.
     */
    var firstChecked = false
    var secondChecked = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        val view = layoutInflater.inflate(R.layout.layout_router_restart, null, false)
        // ID of the view looked up last, reported if it is missing
        var missingId = R.id.positive_button
        // Each lookup stores its ID in missingId before it checks. If checkbox_two is absent, for
        // example, the exception names checkbox_two.
        val restartButton = ViewBindings.findChildViewById<TextView>(view, R.id.positive_button)
        if (restartButton != null) {
            missingId = R.id.cancellation_button
            val cancelButton = ViewBindings.findChildViewById<TextView>(view, R.id.cancellation_button)
            if (cancelButton != null) {
                missingId = R.id.checkbox_one
                val checkOne = ViewBindings.findChildViewById<CheckBox>(view, R.id.checkbox_one)
                if (checkOne != null) {
                    missingId = R.id.checkbox_two
                    val checkTwo = ViewBindings.findChildViewById<CheckBox>(view, R.id.checkbox_two)
                    if (checkTwo != null) {
                        missingId = R.id.restart_message
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.restart_message) != null) {
                            val root = view as LinearLayout

                            // Both flags start false, so the button starts disabled. Ticking the
                            // first box gives true || false and enables it, and unticking it again
                            // gives false || false and disables it.
                            restartButton.isEnabled = firstChecked || secondChecked
                            // The listeners get this fragment and the restart button, so each can
                            // update its flag and re-evaluate the button.
                            checkOne.setOnCheckedChangeListener(FirstCheckListener(this, restartButton))
                            checkTwo.setOnCheckedChangeListener(SecondCheckListener(this, restartButton))

                            restartButton.setOnClickListener(ActionClickListener(viewModel, 2))
                            cancelButton.setOnClickListener(ViewClickListener(viewModel, 2))

                            AnalyticsLogger.logScreenView("NWDiagnosticsRestartRouterAndPrinter")

                            return AlertDialogBuilder(activity)
                                .setView(root)
                                .create()
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
