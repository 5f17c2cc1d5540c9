/*
 * Closed set of delegation outcomes: one success case carrying the code response and five failure
 * cases, so a when over it can be exhaustive.
 */
package attestation

sealed interface DelegationResult {
    data class Success(
        val issueDelegationCodeResponse: IssueDelegationCodeResponse,
    ) : DelegationResult

    data object StoreAttestationError : DelegationResult

    data class AttestationError(
        val phase: String?,
        val httpResultCode: Int?,
    ) : DelegationResult

    data class ConnectionError(
        val phase: String?,
    ) : DelegationResult

    data class Failure(
        val phase: String = "delegation",
        val httpResultCode: Int?,
    ) : DelegationResult

    /**
     * Unlike in Failure, the HTTP code here is not nullable, while phase again defaults to
     * "delegation".
     */
    data class RetryError(
        val phase: String = "delegation",
        val httpResultCode: Int,
    ) : DelegationResult
}
