/*
 * Routes a positive-button tap to one of three actions picked by type: the two confirmation
 * dialogs dismiss themselves, queue an event on their view model from its coroutine scope and log
 * the tap; the third posts null to a chatbot signal.
 */
package app.dialog3

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.viewmodel2.ChatbotSignals
import kotlinx.coroutines.launch

/** Positive-button handler shared by several dialogs; [type] selects the action. */
class DialogClickListener(
    private val dialog: Any?,
    private val type: Int
) : DialogInterface.OnClickListener
{
    override fun onClick( dialogInterface: DialogInterface?, i: Int )
    {
        // Type 0 needs an UnregisterConfirmDialog, 1 a CpcCancelConfirmDialogFragment and any other
        // value needs ChatbotSignals; a mismatch throws at the cast.
        when( type )
        {
            0->
            {
                dialog as UnregisterConfirmDialog
                dialog.dismiss()
                val viewModel: UnregisterViewModel = dialog.viewModel
                // Launched in viewModelScope, which is not tied to the dialog, so the event is
                // still published after the dismiss above.
                viewModel.viewModelScope.launch {
                    CancelClickCoroutine2( viewModel ).invoke()
                }
                AnalyticsLogger.logDialogButtonTap("CpcUnregisterFinalConfirmation", "unregister")
            }
            1->
            {
                dialog as CpcCancelConfirmDialogFragment
                dialog.dismiss()
                val viewModel: CpcCancelConfirmDialogViewModel = dialog.viewModel
                viewModel.viewModelScope.launch {
                    // Appends CancelConfirmEvent.Cancel to that view model's event list.
                    CancelClickCoroutine( viewModel ).invoke()
                }
                AnalyticsLogger.logDialogButtonTap("CpcUnregisterConfirmation", "unregister")
            }
            else->
            {
                dialog as ChatbotSignals
                // No dismiss here; only signal22 receives a null value.
                dialog.signal22.postValue(null)
            }
        }
    }
}
