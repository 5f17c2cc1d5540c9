/*
 * Stores an issued client credential under three fixed keys in the cv_credentials preferences, and
 * checks a certificate PEM. verifyCertificate returns normally only if the certificate parses, is
 * inside its validity period, carries the same public key as the AndroidKeyStore entry, and has
 * the expected issuer attributes. Each failed check throws a StoreException with a
 * CertificateError describing it.
 */
package app.ixronex

import android.content.Context
import android.util.Base64
import attestation.StoreError
import attestation.StoreException
import app.printer.notify.ServerUrls
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class CvCredentialStorage(context: Context) {
  val store = CvCredentialPrefs(context, "cv_credentials")

  fun save(credential: attestation.ClientCredential) {
    store.putString(credential.clientId, "key_client_id")
    store.putString(credential.pem, "key_certificate_pem")
    store.putString(credential.expiresAt, "key_expires_at")
  }

  @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
  fun verifyCertificate(certificatePem: String) {
    val x509: X509Certificate = try {
      // Removes the PEM armor lines and all whitespace, including line breaks, leaving only the
      // Base64 body for decoding.
      val pemBody = certificatePem
        .replace("-----BEGIN CERTIFICATE-----", "")
        .replace("-----END CERTIFICATE-----", "")
        .replace("\\s".toRegex(), "")
      val der = Base64.decode(pemBody, Base64.DEFAULT)
      val cf = CertificateFactory.getInstance("X.509")
      cf.generateCertificate(der.inputStream()) as X509Certificate
    } catch (e: Throwable) {
      throw StoreException(StoreError.CertificateError("Invalid certificate format"))
    }

    try {
      // Checks against the current device clock.
      x509.checkValidity()
    } catch (e: Throwable) {
      throw StoreException(StoreError.CertificateError("Certificate is expired or not yet valid"))
    }

    val expectedAlias = ServerUrls.packageName
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    // A missing alias yields a null certificate, which the elvis turns into a CertificateError.
    val storedCert = keyStore.getCertificate("cv_client_certificate_key")
    val storedPublicKey = storedCert?.publicKey
      ?: throw StoreException(StoreError.CertificateError("Key alias not found in KeyStore"))

    val responsePublicKeyEncoded = x509.publicKey.encoded
    // Compares the encoded key bytes, so the certificate must have been issued for the key held
    // under this KeyStore alias.
    if (!responsePublicKeyEncoded.contentEquals(storedPublicKey.encoded)) {
      throw StoreException(StoreError.CertificateError("Certificate public key mismatch"))
    }

    val expectedIssuer = mapOf("C" to "JP", "ST" to "Example State", "L" to "Example City", "O" to "Example Corp.", "CN" to "OIP CVP Auth Root CA")
    val actualIssuer = x509.issuerX500Principal.name
      .split(",")
      .map {
        // Parts without exactly one '=' are dropped, and a repeated attribute keeps its last
        // value.
        val kv = it.trim().split("=")
        if (kv.size == 2) kv[0] to kv[1] else null
      }
      .filterNotNull()
      .toMap()

    // Every expected attribute must match exactly, while extra attributes in the issuer are
    // ignored.
    for ((key, value) in expectedIssuer) {
      if (actualIssuer[key] != value) {
        throw StoreException(StoreError.CertificateError("Issuer mismatch"))
      }
    }
  }
}
