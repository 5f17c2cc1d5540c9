/*
 * Builds a non-cancelable dialog guiding the user to other ways of connecting to a router. It
 * checks the views of the layout, underlines two text views and attaches click listeners carrying
 * the shared ChatbotSignals view model, found for the parent fragment or the activity. A screen
 * view is logged only when the arguments mark this as the first display.
 */
package app.dialog4

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class RouterGuideDialogFragment : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is nested in a fragment, that fragment is passed to ViewModelLookup.get. Otherwise the
        // hosting activity is passed.
        val parent: Any = if (parentFragment == null) requireActivity() else requireParentFragment()

        // The lookup result must be a ChatbotSignals, or this cast throws.
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals

        // Inflated with no parent; the root is later given to the dialog builder as its content
        // view.
        val view = layoutInflater.inflate(R.layout.dialog_router_guide, null, false)

        // Every view of the layout has to be present
        val somethingError = ViewBindings.findChildViewById<TextView>(view, R.id.something_error)
            ?: throw missingView(view, R.id.something_error)
        // These checks keep no result and only make sure each view exists; a missing view throws
        // before any listener is attached.
        ViewBindings.findChildViewById<ImageView>(view, R.id.router_guide_dialog_fragment_on_create_dialog) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog)
        ViewBindings.findChildViewById<ImageView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_29f) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_29f)
        ViewBindings.findChildViewById<ImageView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_2a0) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_2a0)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.router_guide_dialog_fragment_on_create_dialog_339) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_339)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.router_guide_dialog_fragment_on_create_dialog_33a) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_33a)
        ViewBindings.findChildViewById<ImageView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_33b) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_33b)
        ViewBindings.findChildViewById<TextView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_3d1) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_3d1)
        ViewBindings.findChildViewById<TextView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_5fe) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_5fe)
        val mobileSetting = ViewBindings.findChildViewById<TextView>(view, R.id.mobile_setting)
            ?: throw missingView(view, R.id.mobile_setting)

        // The layout root must be a LinearLayout, or this cast throws ClassCastException.
        val root = view as LinearLayout

        val builder = AlertDialogBuilder(activity)

        // The mobile setting text gets DeleteWifiClickListener and the error text gets
        // MobileSettingClickListener, both with the view model and type 0.
        val listener = DeleteWifiClickListener(viewModel, 0)

        // Assigning only the underline flag replaces all other paint flags of the view.
        mobileSetting.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mobileSetting.setOnClickListener(listener)

        val listener2 = MobileSettingClickListener(viewModel, 0)

        somethingError.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        somethingError.setOnClickListener(listener2)

        // requireArguments throws IllegalStateException if the fragment has no arguments; a
        // missing key reads as false, so then no screen view is logged.
        val firstDisplay = requireArguments().getBoolean("KEY_IS_FIRST_DISPLAY")

        if (firstDisplay)
            AnalyticsLogger.logScreenView("OtherRouterConnectionMethodGuide")

        return builder.setView(root).create()
    }

    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
}
