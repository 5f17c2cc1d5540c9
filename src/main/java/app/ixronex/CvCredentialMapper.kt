package app.ixronex

import android.util.Base64
import app.lordatro.EcdsaSignatures
import attestation.Nonce
import attestation.RequestHash
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature

/**
 * The request hash is the Base64url SHA-256 of the nonce. Both signatures are SHA256withECDSA by
 * the client key, as raw r|s in Base64url: of the nonce, and of the public key PEM (proof of
 * possession).
 */
class CvCredentialMapper : CredentialMapper {
    override fun toRequestHash(nonce: Nonce): RequestHash =
        RequestHash(encode(MessageDigest.getInstance("SHA-256").digest(nonce.value.toByteArray(Charsets.UTF_8))))

    override fun nonceSignature(nonce: Nonce): String = sign(nonce.value)

    override fun popSignature(nonce: Nonce): String {
        CvClientKeyManager()
        return sign(CvClientKeyManager.exportPublicKeyPem())
    }

    private fun sign(text: String): String {
        CvClientKeyManager()
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(ks.getKey(CvClientKeyManager.ALIAS, null) as PrivateKey)
        signature.update(text.toByteArray(Charsets.UTF_8))
        return encode(EcdsaSignatures.ecdsaDerToRaw(signature.sign()))
    }

    private fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
