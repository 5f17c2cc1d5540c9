/*
 * Dialog button handler that posts null on diagnosticsCanceled, ignoring which button was pressed.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class CancelDiagnosticsListener(val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        viewModel.diagnosticsCanceled.postValue(null)
    }
}
