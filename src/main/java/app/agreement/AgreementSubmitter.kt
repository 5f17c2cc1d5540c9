/*
 * Persists a new policy version and the three agreement states under fixed keys. It then calls
 * AgreementManager.applyPreferences, so the in-memory states and the analytics switch follow the
 * saved values at once.
 */
package app.agreement

import app.prefs.AgreementSettings

class AgreementSubmitter(val preferences: AgreementSettings) {

    fun saveAgreements(
        newPrivacyPolicyVersion: Int,
        serviceAgreement: AgreementState,
        analysisAgreement: AgreementState,
        marketingAgreement: AgreementState
    ) {
        preferences.put(newPrivacyPolicyVersion, "key_privacy_policy_version")
        preferences.put(serviceAgreement.value, "key_service_agreement")
        preferences.put(analysisAgreement.value, "key_analysis_agreement")
        preferences.put(marketingAgreement.value, "key_marketing_agreement")
        AgreementManager.applyPreferences(preferences)
    }
}
