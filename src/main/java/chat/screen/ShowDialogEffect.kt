package chat.screen

import app.dialog3.UnsupportedFunctionDialogFragment
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Shows the unsupported-function dialog when an activity is available.
 */
class ShowDialogEffect(
    private val activity: PrinterConnectActivity?,
    private val dialogCallback: ChatbotViewModel,
) {
    fun invoke() {
        // Without an activity there is no fragment manager, so nothing is shown.
        if (activity != null) {
            val f = UnsupportedFunctionDialogFragment()
            // The view model reaches the dialog wrapped in a DispatchAction that restarts the chat.
            f.showIfSupported(
                activity.getSupportFragmentManager(),
                DispatchAction(dialogCallback, 0),
            )
        }
    }
}
