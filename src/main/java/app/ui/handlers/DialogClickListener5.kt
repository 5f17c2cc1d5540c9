package app.ui.handlers

import android.content.DialogInterface
import app.viewmodel2.ChatbotSignals

/**
 * Yes button of the other-connection guide: posts signal33 for the search screen.
 */
class DialogClickListener5(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        (target as ChatbotSignals).signal33.postValue(null)
    }
}
