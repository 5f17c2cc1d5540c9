package app.dialog3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import app.printer.select2.BaseDialogFragment

/**
 * Agreement dialog of the CV service. The "cv_service_agree_dialog" argument names the fragment
 * result key that receives the button pressed.
 */
class CvServiceAgreeDialog : BaseDialogFragment() {

    enum class ButtonResult { POSITIVE, NEGATIVE }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = AgreementSurfaceLambda(this)
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { content() }
        }
    }

    companion object {
        /** Sends result as its name under "result" to the key given in the dialog's arguments. */
        fun notifyResult(dialog: CvServiceAgreeDialog, result: ButtonResult) {
            val requestKey = dialog.arguments?.getString("cv_service_agree_dialog") ?: return
            dialog.parentFragmentManager.setFragmentResult(requestKey, bundleOf("result" to result.name))
        }
    }
}
