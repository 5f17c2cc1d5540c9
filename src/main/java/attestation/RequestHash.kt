/*
 * Gives the request hash string its own type within an attestation.
 */
package attestation

data class RequestHash(
    val value: String,
)
