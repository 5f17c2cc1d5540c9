/*
 * Shows the guide to other connection methods as a static custom view with yes and no dialog
 * buttons. Yes goes to DialogClickListener5 and no to ResultDialogListener, both with the argument
 * 1 and the shared ChatbotSignals instance.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.DialogClickListener5
import app.ui.handlers.ResultDialogListener
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class OtherConnectionGuideDialog : NonCancelableDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        // The inflated root must be a LinearLayout for the cast to succeed; no child views are
        // looked up or changed.
        val root = (layoutInflater.inflate(R.layout.layout_connection_guide, null, false)
            ?: throw NullPointerException("rootView")) as LinearLayout

        AnalyticsLogger.logScreenView("OtherConnectionMethodGuide")

        return AlertDialogBuilder(activity)
            .setView(root)
            .setPositiveButton(R.string.label_yes, DialogClickListener5(viewModel, 1))
            .setNegativeButton(R.string.label_no, ResultDialogListener(viewModel, 1))
            .create()
    }
}
