/*
 * Shows a non-cancelable dialog whose image plays a frame animation from the moment the dialog is
 * built. The shared ChatbotSignals view model is looked up for the parent fragment or the activity
 * and handed, with the animation, to the single button's AnimationStopListener, which stops the
 * animation and signals the view model.
 */
package app.dialog4

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder
import app.viewmodel2.ChatbotSignals
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class AnimatedDialogFragment : NonCancelableDialogFragment()
{
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is nested in a fragment, that fragment is passed to ViewModelLookup.get. Otherwise the
        // activity is passed.
        val owner: Any = if (parentFragment == null) requireActivity() else requireParentFragment()

        // The lookup result must be a ChatbotSignals, or this cast throws.
        val viewModel = ViewModelLookup.get(ChatbotSignals::class.java, owner) as ChatbotSignals

        val inflater = layoutInflater

        val view = inflater.inflate(R.layout.dialog_animated, null, false)

        val animationImageView = ViewBindings.findChildViewById<ImageView>(view, R.id.animation_image_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.animation_image_view)
            )

        val root = view as LinearLayout

        // An AnimationDrawable is a simple Drawable loaded from a collection of images
        animationImageView.setBackgroundResource(R.drawable.ic_animated_dialog_fragment_on_create_dialog)

        // Holds only if the background resource is an animation list; any other drawable makes
        // this cast throw ClassCastException.
        val animationDrawable = animationImageView.background as AnimationDrawable

        animationImageView.visibility = View.VISIBLE

        // start the animation.
        animationDrawable.start()

        val builder = AlertDialogBuilder(activity)

        // The button listener is the only place in this file that stops the animation.
        return builder.setView(root)
            .setPositiveButton(
                R.string.n158_4_restore_network_finish,
                AnimationStopListener(animationDrawable, viewModel)
            ).create()
    }
}
