/*
 * Dialog button handler that posts null on noRouterSelected, used when the user says they have no
 * router.
 */
package app.dialog4

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

class HelpClickListener(val viewModel: ChatbotSignals) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        viewModel.noRouterSelected.postValue(null)
    }
}
