/*
 * Holds a nonce value and its expiry, both kept as unparsed strings.
 */
package attestation

data class Nonce(
    val value: String,
    val expiresAt: String,
)
