/*
 * Holds the app's current agreement states and policy version in process-wide mutable fields.
 * applyPreferences refreshes these fields from saved settings and switches analytics collection on
 * or off to match the analysis agreement.
 */
package app.agreement

import android.os.Handler
import android.os.Looper
import app.analytics.AnalyticsLogger
import app.prefs.AgreementSettings

object AgreementManager {
    var serviceAgreement: AgreementState = AgreementState.DISAGREE
    var analysisAgreement: AgreementState = AgreementState.DISAGREE
    var marketingAgreement: AgreementState = AgreementState.DISAGREE
    var policyVersion: Int = 0

    fun applyPreferences(preferences: AgreementSettings) {
        if (preferences.analysisAgreement == AgreementState.AGREE) {
            analysisAgreement = preferences.analysisAgreement
            AnalyticsLogger.setAnalyticsEnabled(true)
            // The app start event is posted to the main looper 500 ms later, rather than logged
            // right after collection is enabled.
            Handler(Looper.getMainLooper()).postDelayed({
                AnalyticsLogger.logAppStartEvent()
            }, 500L)
        } else {
            // Any state other than AGREE, NOT_SET included, lands here. The user property and the
            // event are sent before collection and in-app messaging are turned off.
            AnalyticsLogger.setUserProperty(
                "is_notification_agreed",
                "false"
            )
            AnalyticsLogger.logEvent("set_user_property", null)
            AnalyticsLogger.setAnalyticsEnabled(false)
            AnalyticsLogger.setInAppMessagingEnabled(false)
            analysisAgreement = preferences.analysisAgreement
        }
        policyVersion = preferences.privacyPolicyVersion
        serviceAgreement = preferences.serviceAgreement
        marketingAgreement = preferences.marketingAgreement
    }
}
