package chat.screen

import androidx.compose.runtime.Composable

/**
 * Re-invokes [ConfirmCloseDialog] with the captured callbacks.
 */
@Composable
fun CancelableContent(
    onCancel: () -> Unit,
    manualLink: CloseChatbotLambda,
) {
    // Cancel callback first, then the close lambda, in this order.
    ConfirmCloseDialog(onCancel, manualLink)
}
