/*
 * Two-way outcome of the eligibility check, with no accompanying data.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed interface CelEligibilityResult {
    data object EligibleForCel : CelEligibilityResult
    data object IneligibleForCel : CelEligibilityResult
}
