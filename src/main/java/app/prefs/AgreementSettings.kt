/*
 * Read-only view of consent states stored in the AgreementByPurposeSettings preference file. Each
 * getter reads its int anew on every access and maps it through AgreementState.from. Nothing here
 * writes these keys.
 */
package app.prefs

import android.content.Context
import app.agreement.AgreementState

class AgreementSettings(mContext: Context) : AnalyticsLoggerBase(mContext, "AgreementByPurposeSettings") {

    private companion object {
        private const val KEY_PP_VERSION = "key_privacy_policy_version"
        private const val KEY_SERVICE = "key_service_agreement"
        private const val KEY_MARKETING = "key_marketing_agreement"
        private const val KEY_ANALYSIS = "key_analysis_agreement"
    }

    val serviceAgreement: AgreementState get() {
        // A missing key reads as 0, so AgreementState.from(0) decides the state when nothing was
        // stored.
        val value = preferences.getInt(KEY_SERVICE, 0)
        return AgreementState.from(value)
    }

    val marketingAgreement: AgreementState get() {
        val value = preferences.getInt(KEY_MARKETING, 0)
        return AgreementState.from(value)
    }

    val analysisAgreement: AgreementState get() {
        val value = preferences.getInt(KEY_ANALYSIS, 0)
        return AgreementState.from(value)
    }

    val privacyPolicyVersion: Int get() {
        // Gives 0 when no version was ever saved.
        return preferences.getInt(KEY_PP_VERSION, 0)
    }
}
