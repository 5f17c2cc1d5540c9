/*
 * Shows a non-cancelable diagnostics progress dialog with a fixed description and a frame-animated
 * loading image. onCreateDialog looks up ChatbotSignals and inflates the binding, keeping both in
 * fields because onStart, which runs after the dialog exists, needs them to start the animation.
 * Once the animation starts, LoadingSStarted is posted so observers know loading is visibly under
 * way. If the animation cannot be loaded or started, the image is cleared and hidden, no signal is
 * posted, and the dialog shows only its text.
 */
package app.dialog4

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.DiagnosticsBinding
import app.viewmodel2.ChatbotSignals
import app.dialog.AlertDialogBuilder
import com.google.firebase.inappmessaging.internal.ViewModelLookup

class AnimatedLoadingDialog : NonCancelableDialogFragment() {

    lateinit var viewModel: ChatbotSignals
    lateinit var binding: DiagnosticsBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The signals are looked up against the parent fragment when this dialog is nested,
        // otherwise against the activity.
        val host = if (parentFragment == null) requireActivity() else requireParentFragment()
        viewModel = ViewModelLookup.get(ChatbotSignals::class.java, host) as ChatbotSignals

        binding = DiagnosticsBinding.inflate(layoutInflater)
        val view = binding.root

        binding.messageText.text = getString(R.string.diagnosis_description1)
        val loadingImage = binding.loadingImage
        try {
            // Inflating the animation frames can run out of memory; in that case the image is
            // dropped and hidden rather than letting the error end the dialog.
            loadingImage.setBackgroundResource(R.drawable.loading)
        } catch (error: OutOfMemoryError) {
            loadingImage.setBackgroundResource(0)
            loadingImage.visibility = View.GONE
        }

        return AlertDialogBuilder(requireActivity())
            .setView(view)
            .create()
    }

    override fun onStart() {
        super.onStart()
        val loadingImage = binding.loadingImage
        try {
            (loadingImage.background as AnimationDrawable?)?.let {
                loadingImage.visibility = View.VISIBLE
                it.start()
                viewModel.LoadingSStarted.postValue(null)
            } ?: throw NullPointerException()
        } catch (error: NullPointerException) {
            loadingImage.setBackgroundResource(0)
            loadingImage.visibility = View.GONE
        }
    }
}
