/*
 * Builds a non-cancelable confirmation dialog from the network diagnostics layout. It looks up the
 * dialog's required child views one at a time and throws as soon as one is missing. Each click
 * listener it attaches receives the same ChatbotSignals, taken from the parent fragment or the
 * activity, so the listeners post their results through that shared object. The settings entry is
 * shown only when the settings panel is available. A screen view is logged before the dialog is
 * returned.
 */
package app.dialog4

import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.printer.select2.NonCancelableDialogFragment
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import app.ui.handlers.MultiActionClickListener3
import app.ui.handlers.PrinterConnectClickListener
import app.settings.SettingsIntents
import app.viewmodel2.ChatbotSignals

class NwDiagnosticsConfirmDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // With no attached context, the fragment dismisses itself and returns the base dialog, so
        // none of the lookups below run.
        if (context == null) {
            dismiss()
            return super.onCreateDialog(bundle)
        }
        // The signals are scoped to the parent fragment when there is one and to the activity
        // otherwise, so the listeners share state with whichever of the two hosts this dialog.
        val owner: Any = if (getParentFragment() == null) requireActivity() else requireParentFragment()
        val chatbotSignals = ViewModelLookup.get(ChatbotSignals::class.java, owner) as ChatbotSignals
        val inflate = getLayoutInflater().inflate(R.layout.dialog_nw_diagnostics_confirm_connect3, null as android.view.ViewGroup?, false)
        // ID of the view looked up last; reported when that view is missing
        var missingId = R.id.cancel_button
        // missingId is updated before each lookup in the chain. For example, if
        // nw_confirm_default_layout0 is absent, the first three lookups succeed and the fourth
        // fails, so the error message names layout0.
        val findViewById = ViewBindings.findChildViewById<TextView>(inflate, missingId)
        if (findViewById != null) {
            missingId = R.id.nw_confirm_default_icon0
            val findViewById2 = ViewBindings.findChildViewById<ImageView>(inflate, missingId)
            if (findViewById2 != null) {
                missingId = R.id.nw_confirm_default_icon1
                val findViewById3 = ViewBindings.findChildViewById<ImageView>(inflate, missingId)
                if (findViewById3 != null) {
                    missingId = R.id.nw_confirm_default_layout0
                    val findViewById4 = ViewBindings.findChildViewById<LinearLayout>(inflate, missingId)
                    if (findViewById4 != null) {
                        missingId = R.id.nw_confirm_default_layout1
                        val findViewById5 = ViewBindings.findChildViewById<LinearLayout>(inflate, missingId)
                        if (findViewById5 != null) {
                            missingId = R.id.nw_confirm_default_text0
                            val findViewById6 = ViewBindings.findChildViewById<TextView>(inflate, missingId)
                            if (findViewById6 != null) {
                                missingId = R.id.nw_confirm_default_text1
                                val findViewById7 = ViewBindings.findChildViewById<TextView>(inflate, missingId)
                                if (findViewById7 != null) {
                                    missingId = R.id.nw_confirm_settings_text0
                                    val findViewById8 = ViewBindings.findChildViewById<TextView>(inflate, missingId)
                                    if (findViewById8 != null) {
                                        missingId = R.id.nw_confirm_settings_text1
                                        val findViewById9 = ViewBindings.findChildViewById<TextView>(inflate, missingId)
                                        if (findViewById9 != null) {
                                            // The inflated root is used as the dialog's content
                                            // view and is cast here on the assumption that the
                                            // layout's root is a LinearLayout.
                                            val linearLayout = inflate as LinearLayout
                                            // When the panel is unavailable, the settings text is
                                            // set to GONE so that it takes no space and cannot be
                                            // clicked. Otherwise it gets the connect listener with
                                            // kind 1.
                                            if (SettingsIntents.isSettingsPanelAvailable(1, requireActivity())) {
                                                findViewById8.setOnClickListener(PrinterConnectClickListener(chatbotSignals, 1))
                                            } else {
                                                findViewById8.setVisibility(View.GONE)
                                            }
                                            // The first default text uses kind 1 and the cancel
                                            // button uses kind 0. The kind value selects which
                                            // action each listener performs on the shared signals.
                                            findViewById6.setOnClickListener(MultiActionClickListener3(chatbotSignals, 1))
                                            findViewById.setOnClickListener(MultiActionClickListener(chatbotSignals, 0))
                                            AnalyticsLogger.logScreenView("NWDiagnosticsConfirmConnectRouter")
                                            return AlertDialogBuilder(getActivity()).setView(linearLayout).create()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when one of the nine lookups returns null. The exception names
        // the resource of the view that was looked up last.
        throw NullPointerException("Missing required view with ID: " + inflate.getResources().getResourceName(missingId))
    }
}
