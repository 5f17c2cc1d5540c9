package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals

/**
 * Next button of the phone-router signal tip: posts signal12, on which the search screen searches again.
 */
class DialogClickHandler(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        (target as ChatbotSignals).signal12.postValue(null)
    }
}
