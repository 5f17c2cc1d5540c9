package app.ui.handlers

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

/**
 * Kind 1: yes button of the other-connection guide: posts signal33 for the search screen.
 */
class DialogClickListener5(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            1 -> (target as ChatbotSignals).signal33.postValue(null)
        }
    }
}
