/*
 * Result of a capability query: a connection failure, a supported device carrying its identifiers
 * and feature flags, or an unsupported device. Only Support holds data, and its cpcSupported
 * defaults to true.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class CapabilityResult {
    data object ConnectionError : CapabilityResult()
    data class Support(
        val deviceId: String,
        val pdr: String,
        val cpcSupported: Boolean = true,
        val extendedWarranty: String,
        val supportsInAppBrowser: Boolean,
        val supportsCapI: Boolean,
        val supportsSalesCompanyCollaboration: Boolean,
        val askMeLaterOption: String,
        val renneRiaProductRegistration: String,
        val renneRiaMarketingConsent: String
    ) : CapabilityResult()
    data object NotSupport : CapabilityResult()
}
