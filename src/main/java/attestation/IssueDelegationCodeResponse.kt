/*
 * Holds a delegation code together with its expiresIn count as a plain Int.
 */
package attestation

data class IssueDelegationCodeResponse(
    val code: String,
    val expiresIn: Int,
)
