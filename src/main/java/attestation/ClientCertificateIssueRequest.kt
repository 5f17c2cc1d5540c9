/*
 * Carries a nonce, the store attestation and two signature strings for a certificate issue
 * request.
 */
package attestation

data class ClientCertificateIssueRequest(
    val nonce: Nonce,
    val androidStoreAttestation: AndroidStoreAttestation,
    val nonceSignature: String,
    val popSignature: String,
)
