package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals

/**
 * Kind 2: Wi-Fi settings button of the diagnosis dialogs: posts signal14, on which the search
 * screen opens the Wi-Fi settings.
 */
class SettingsClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            2 -> (target as ChatbotSignals).signal14.postValue(null)
        }
    }
}
