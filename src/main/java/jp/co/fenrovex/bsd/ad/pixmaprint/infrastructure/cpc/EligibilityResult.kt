/*
 * Two outcomes: Success holding an integer eligibility value, or a ConnectionError with no
 * payload.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

/**
 * [EligibilityResult] contains the 'Eligibility' type.
 */
sealed class EligibilityResult {
    data class Success(val eligible: Int) : EligibilityResult()

    data object ConnectionError : EligibilityResult()
}
