package app.dialog3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.work.impl.model.MidaNixEnableCallback
import androidx.work.impl.model.MidaNixDisableCallback
import app.printer.select2.BaseDialogFragment

/**
 * Guide dialog of the CV service. The button pressed and the "don't show again" check go to the
 * REQUEST_KEY listener as "result" (a ButtonType name) and "dont_show_again".
 */
class MidaNixAgreementDialog : BaseDialogFragment() {

    enum class ButtonType { POSITIVE, NEGATIVE }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { GuideSurfaceContent(this@MidaNixAgreementDialog) }
        }
    }

    fun onPositiveByCompose(dontShowAgain: Boolean) {
        MidaNixEnableCallback(this, 2).invoke(dontShowAgain)
    }

    fun onNegativeByCompose(dontShowAgain: Boolean) {
        MidaNixDisableCallback(this, 2).invoke(dontShowAgain)
    }

    companion object {
        const val REQUEST_KEY = "tag_cv_guide_dialog"

        fun notifyResult(dialog: MidaNixAgreementDialog, type: ButtonType, dontShowAgain: Boolean) {
            dialog.parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf("result" to type.name, "dont_show_again" to dontShowAgain)
            )
        }
    }
}
