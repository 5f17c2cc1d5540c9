/*
 * Stores whether the chatbot UI is visible as one boolean key in the preferences named prefsName.
 */
package app.chatbot

import android.content.Context
import app.prefs.AnalyticsLoggerBase
import app.printer.flow.Visibility

class ChatbotUiStatusPreference(context: Context, prefsName: String) :
    AnalyticsLoggerBase(context, prefsName), Visibility {

    override fun isVisible(): Boolean {
        // Returns true when nothing has been stored yet.
        return preferences.getBoolean(KEY_CHATBOT_UI_STATUS, true)
    }

    override fun setVisible(visible: Boolean) {
        putBoolean(visible, KEY_CHATBOT_UI_STATUS)
    }

    companion object {
        const val KEY_CHATBOT_UI_STATUS = "key_chatbot_ui_status"
    }
}
