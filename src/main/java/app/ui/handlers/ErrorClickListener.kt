package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals

/**
 * Kind 1: router button of the password confirmation dialog: posts signal25, on which the search
 * screen asks about a wrong password.
 */
class ErrorClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as ChatbotSignals).signal25.postValue(null)
        }
    }
}
