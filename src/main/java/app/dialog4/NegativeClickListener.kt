/*
 * Dialog button handler that posts null to signal41 of the given ChatbotSignals on every click,
 * whatever button index it receives.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class NegativeClickListener(private val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        viewModel.signal41.postValue(null)
    }
}
