package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals

/**
 * Kind 1: cancel button of the phone-router signal tip: posts signal13, on which the search screen
 * only clears its failure flag.
 */
class ReplacePaperClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as ChatbotSignals).signal13.postValue(null)
        }
    }
}
