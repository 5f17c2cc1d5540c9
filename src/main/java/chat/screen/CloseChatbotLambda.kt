package chat.screen

import androidx.compose.runtime.MutableState
import app.viewmodel2.ChatbotViewModel
import app.chatbot.AuthorizationStore
import app.chatbot.ChatbotAuthorization
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class `CloseChatbotLambda`(
    val `$viewModel`: ChatbotViewModel,
    val `$activity`: PrinterConnectActivity?,
    val `$showDialog`: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Hides the dialog first, then swaps the shared authorization and finishes the activity if
        // one is present.
        `$showDialog`.value = false
        val dataSource = `$viewModel`.chatStepState.dataSource
        // Replace the stored authorization with a fresh one
        synchronized(AuthorizationStore) {
            // Assigned while holding the AuthorizationStore lock, so other code using that lock sees
            // the replacement as a whole.
            AuthorizationStore.state = ChatbotAuthorization()
        }
        `$activity`?.finish()
    }
}
