package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals

/**
 * Kind 1: next button of the phone-router signal tip: posts signal12, on which the search screen
 * searches again.
 */
class DialogClickHandler(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as ChatbotSignals).signal12.postValue(null)
        }
    }
}
