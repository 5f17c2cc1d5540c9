/*
 * Builds a client object whose TLS setup presents a client certificate. It first uses the
 * credential that Env installs, under the alias cv_default_credential. If any step there throws,
 * it loads a PKCS12 file from the app assets instead and pins the key manager to that file's first
 * alias. Both paths yield an SSLContext and a trust manager, which go to the builder along with
 * the protocol object and a RetryInterceptor.
 */
package app.lordatro

import app.printer.notify.ServerUrls
import attestation.StoreError
import attestation.StoreException
import crypto.CryptoConstants
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509TrustManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

object HttpClientProvider : () -> o9.w_2 {
    override operator fun invoke(): o9.w_2 {
        var sslContext: SSLContext
        var trustManager: X509TrustManager

        val protocol = Protocol(0)
        protocol.a(ServerUrls.httpLogLevel)
        try {
            Env.ensureCredentialInstalled()
            trustManager = Env.loadTrustManager()
            sslContext = Env.createSslContext("cv_default_credential", trustManager) { baseKeyManager, keyAlias ->
                FixedAliasKeyManager(baseKeyManager, keyAlias)
            }
        } catch (exception: Throwable) {
            // Fall back to the client credential bundled in the assets
            trustManager = Env.loadTrustManager()
            // The password is zeroed in the finally block whether loading succeeds or throws.
            val keyPassword = CryptoConstants.decrypted.toCharArray()
            var keyBytes: ByteArray? = null
            try {
                keyBytes = MyApplication.getAppContext().assets
                    .open("midanix/credential/credential_android.pfx")
                    .use { it.readBytes() }

                // A wrong password or corrupt bytes makes load throw, and that exception leaves
                // invoke.
                val keyStore = KeyStore.getInstance("PKCS12").apply {
                    load(keyBytes.inputStream(), keyPassword)
                }
                // Only the first alias is used. An empty store throws StoreException, with the
                // first failure attached as suppressed so that both causes stay visible.
                val clientAlias = keyStore.aliases().toList().firstOrNull()
                    ?: throw StoreException(StoreError.CertificateError("PFX has no aliases")).apply {
                        addSuppressed(exception)
                    }

                val keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
                        init(keyStore, keyPassword)
                    }
                // Only the first X509ExtendedKeyManager that the factory returns is taken, because
                // FixedAliasKeyManager wraps that type.
                val baseKeyManager = keyManagerFactory.keyManagers
                    .filterIsInstance<X509ExtendedKeyManager>()
                    .firstOrNull()
                    ?: throw StoreException(StoreError.CertificateError("X509ExtendedKeyManager not found")).apply {
                        addSuppressed(exception)
                    }
                val fixedAliasKeyManager = FixedAliasKeyManager(baseKeyManager, clientAlias)

                // Passing null for the SecureRandom lets the provider choose its default source.
                sslContext = SSLContext.getInstance("TLS").apply {
                    init(arrayOf<KeyManager>(fixedAliasKeyManager), arrayOf<TrustManager>(trustManager), null)
                }
            } finally {
                // Wipe the key material from memory
                keyBytes?.let { bytes -> Arrays.fill(bytes, 0, bytes.size, 0.toByte()) }
                Arrays.fill(keyPassword, '\u0000')
            }
        }

        // By this point sslContext and trustManager are assigned on both paths, because the
        // fallback either sets both or throws.
        return o9.w_2(o9.w_2.a_2().apply {
            val sslSocketFactory = sslContext.socketFactory
            d(sslSocketFactory, trustManager)
            b(15L, TimeUnit.SECONDS)
            c(15L, TimeUnit.SECONDS)
            a(protocol)
            a(RetryInterceptor())
        })
    }
}
