package app.dialog3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.printer.select2.BaseDialogFragment

/**
 * Confirm dialog with a message and two actions, taken from the "message", "positive" and
 * "negative" arguments. The choice is sent as a Result name under "result" to the
 * "confirm_dialog_result" listener.
 */
class ConfirmDialogFragment2 : BaseDialogFragment() {

    enum class Result { POSITIVE, NEGATIVE }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val message = arguments?.getString("message").orEmpty()
        val positive = arguments?.getString("positive").orEmpty()
        val negative = arguments?.getString("negative").orEmpty()
        val content = ConfirmDialogContent(message, positive, negative, this, requireDialog())
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { MaterialTheme { content() } }
        }
    }
}
