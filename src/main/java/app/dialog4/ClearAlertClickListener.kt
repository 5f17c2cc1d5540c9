/*
 * Dialog button handler that posts null to signal27 of the given ChatbotSignals, ignoring which
 * dialog and button fired it.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class ClearAlertClickListener(private val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        viewModel.signal27.postValue(null)
    }
}
