/*
 * Groups the five string fields of a delegation code request into one value.
 */
package attestation

data class IssueDelegationCodeRequest(
    val deviceSerialNumber: String,
    val toolId: String,
    val scope: String,
    val jobId: String,
    val redirectUri: String,
)
