/*
 * Handles a dialog button tap where the type code chooses both the expected class of the held
 * object and the action; a held object of another class throws at the cast.
 */
package app.dialog3

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.printer.dialog.ConfirmDialogFragment
import app.viewmodel2.ChatbotSignals
import kotlinx.coroutines.launch

/** Cancel select */
class CancelClickListener3(
    private val dialog: Any?,
    private val type  : Int
) : DialogInterface.OnClickListener
{
    override fun onClick( dialogInterface: DialogInterface?, i: Int )
    {
        when( type )
        {
            // Dismisses first, then posts Back from the view model's scope and logs the tap as
            // cancel.
            0->
            {
                dialog as UnregisterConfirmDialog
                dialog.dismiss()
                val viewModel = dialog.viewModel
                viewModel.viewModelScope.launch {
                    BackClickCoroutine2( viewModel ).invoke()
                }
                AnalyticsLogger.logDialogButtonTap("CpcUnregisterFinalConfirmation", "cancel")
            }
            1->
            {
                // Only clears signal23; no dialog is dismissed here.
                dialog as ChatbotSignals
                dialog.signal23.postValue(null)
            }
            else->
            {
                dialog as ConfirmDialogFragment
                dialog.dismiss()
            }
        }
    }
}
