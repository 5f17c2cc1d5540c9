package app.consent

import android.content.Context
import app.prefs.AnalyticsLoggerBase

class ConsentPrefs(
    context: Context,
    prefsName: String
) : AnalyticsLoggerBase(context, prefsName) {

    /**
     * Verifies if the consent manager message has been agreed to
     *
     * @param messageId the consent's message id
     * @return `true` if the message has been agreed to, `false` otherwise
     */
    fun getAgreement(messageId: String) =
        preferences.getBoolean("cv_agreement_$messageId", false)

    /**
     * Registers that the user has either accepted or declined the consent manager message.
     *
     * @param messageId    the consent's message id
     * @param isConfirmed  flag that marks whether the user has either accepted or declined the
     *                     consent manager message
     */
    fun setAgreement(messageId: String, isConfirmed: Boolean) {
        // The key must match the one getAgreement reads. A message never set reads as false. Note
        // that the value comes before the key here.
        putBoolean(isConfirmed, "cv_agreement_$messageId")
    }
}
