package app.ixronex

import attestation.Nonce
import attestation.RequestHash

/**
 * Turns an attestation challenge into the request hash and the two signatures that the
 * certificate request carries.
 */
interface CredentialMapper {
    fun toRequestHash(nonce: Nonce): RequestHash

    fun nonceSignature(nonce: Nonce): String

    fun popSignature(nonce: Nonce): String
}
