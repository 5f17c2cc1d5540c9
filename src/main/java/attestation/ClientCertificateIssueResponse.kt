/*
 * Holds the client id, certificate PEM text and expiry string of an issued certificate.
 */
package attestation

data class ClientCertificateIssueResponse(
    val clientId: String,
    val certificatePem: String,
    val expiresAt: String,
)
