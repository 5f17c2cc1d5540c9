/*
 * Reads per-session enabled flags from a private preference file; a flag counts as enabled when
 * none is stored.
 */
package app.lordatro

import android.content.Context

class MidaNixPreferences(context: Context) {

    private val preferences =
        context.getSharedPreferences(PREF_CV_TOOL_ENABLED, Context.MODE_PRIVATE)

    fun isEnabled(adfSessionId: String?, publicKey: String?): Boolean {
        // A null ID or key becomes the text "null" here, so all such calls share one entry.
        val key = adfSessionId + "_" + publicKey
        return preferences.getBoolean(key, true)
    }

    companion object {
        private const val PREF_CV_TOOL_ENABLED = "cv_tool_enabled_preference"
    }

}
