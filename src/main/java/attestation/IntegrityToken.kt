/*
 * Gives the integrity token string its own type, distinct from other string fields.
 */
package attestation

data class IntegrityToken(
    val value: String,
)
