/*
 * Holds a client id, PEM text and expiry string as one credential value.
 */
package attestation

data class ClientCredential(
    val clientId: String,
    val pem: String,
    val expiresAt: String,
)
