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

class RouterGuideDialogFragment : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is nested in a fragment, that fragment is passed to ViewModelLookup.get. Otherwise the
        // hosting activity is passed.
        val parent: Any = if (parentFragment == null) requireActivity() else requireParentFragment()

        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, parent) as ChatbotSignals

        // The view is inflated without a parent, so the layout parameters of the root view are not
        // applied. The dialog builder hosts the view instead.
        val view = layoutInflater.inflate(2131493094, null, false)

        // Every view of the layout has to be present
        val somethingError = ViewBindings.findChildViewById<TextView>(view, 2131296276)
            ?: throw missingView(view, 2131296276)
        // These checks only verify that the view is present. The results are not kept.
        ViewBindings.findChildViewById<ImageView>(view, 2131296926) ?: throw missingView(view, 2131296926)
        ViewBindings.findChildViewById<ImageView>(view, 2131296927) ?: throw missingView(view, 2131296927)
        ViewBindings.findChildViewById<ImageView>(view, 2131296928) ?: throw missingView(view, 2131296928)
        ViewBindings.findChildViewById<LinearLayout>(view, 2131297081) ?: throw missingView(view, 2131297081)
        ViewBindings.findChildViewById<LinearLayout>(view, 2131297082) ?: throw missingView(view, 2131297082)
        ViewBindings.findChildViewById<ImageView>(view, 2131297083) ?: throw missingView(view, 2131297083)
        ViewBindings.findChildViewById<TextView>(view, 2131297233) ?: throw missingView(view, 2131297233)
        ViewBindings.findChildViewById<TextView>(view, 2131297790) ?: throw missingView(view, 2131297790)
        val mobileSetting = ViewBindings.findChildViewById<TextView>(view, 2131297809)
            ?: throw missingView(view, 2131297809)

        // The layout root must be a LinearLayout, or this cast throws.
        val root = view as LinearLayout

        val builder = AlertDialogBuilder(activity)

        val listener = DeleteWifiClickListener(viewModel, 0)

        // Assignment leaves only the underline flag set. Any other paint flags of the view are
        // cleared.
        mobileSetting.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mobileSetting.setOnClickListener(listener)

        val listener2 = MobileSettingClickListener(viewModel, 0)

        somethingError.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        somethingError.setOnClickListener(listener2)

        // requireArguments throws when the fragment has no arguments. A missing key reads as
        // false, and then no screen view is logged.
        val firstDisplay = requireArguments().getBoolean("KEY_IS_FIRST_DISPLAY")

        if (firstDisplay)
            AnalyticsLogger.logScreenView("OtherRouterConnectionMethodGuide")

        return builder.setView(root).create()
    }

    /**
     * The resource name of the id goes into the message, so the error names the missing view.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
}
