/*
 * Bundles an integrity token and a request hash into one attestation value.
 */
package attestation

data class AndroidStoreAttestation(
    val integrityToken: IntegrityToken,
    val requestHash: RequestHash,
)
