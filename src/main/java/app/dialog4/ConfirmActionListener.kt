/*
 * Dialog button handler that posts null on confirmActionClicked; the dialog and button index go
 * unused.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class ConfirmActionListener(val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {
    override fun onClick(confirmDialog: DialogInterface, which: Int) {
        viewModel.confirmActionClicked.postValue(null)
    }
}
