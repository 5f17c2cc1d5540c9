package chat.screen

import androidx.compose.runtime.Composable

/**
 * Re-invokes [ConfirmRefreshDialog] with the captured callbacks.
 */
@Composable
fun CancelableContentWithKey(
    onCancel: () -> Unit,
    inputState: ChatbotResetLambda,
) {
    // Cancel callback first, then the reset lambda, in this order.
    ConfirmRefreshDialog(onCancel, inputState)
}
