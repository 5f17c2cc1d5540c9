/*
 * Close handler that hides the dialog and replaces the shared AuthorizationStore state with a new
 * ChatbotAuthorization while holding that object's lock. It then finishes the activity if one was
 * given.
 */
package chat.screen

import androidx.compose.runtime.MutableState
import app.viewmodel2.ChatbotViewModel
import app.chatbot.AuthorizationStore
import app.chatbot.ChatbotAuthorization
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class `CloseChatbotDialogLambda`(
    val `$viewModel`: ChatbotViewModel,
    val `$activity`: PrinterConnectActivity?,
    val `$showDialog`: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        `$showDialog`.value = false
        val dataSource = `$viewModel`.chatStepState.dataSource
        // Replace the stored authorization with a fresh one
        synchronized(AuthorizationStore) {
            AuthorizationStore.state = ChatbotAuthorization()
        }
        // When activity is null, only the dialog state and the stored authorization change.
        `$activity`?.finish()
    }
}
