/*
 * Builds OkHttp clients for the CV service. One variant wraps requests in AuthInterceptor. The
 * other uses mutual TLS: the client certificate PEM is read from shared preferences and its
 * private key from AndroidKeyStore under a fixed alias. buildHttpClient loads that certificate,
 * wraps the platform key manager so every handshake presents that alias and certificate, and adds
 * logging plus AuthRetryInterceptor. When the certificate cannot be loaded or the server answers
 * 401/403, refreshClientCredential clears the stored credential and reruns attestation for the
 * selected printer. The request is then resent once through clientSupplier, whose client has both
 * refresh paths off.
 */
package app.lordatro

import android.content.Context
import android.util.Base64
import app.ixronex.CvAttestationRepository
import app.ixronex.CvCredentialMapper
import app.ixronex.CvCredentialStorage
import app.cv.attestation.CVAttestationUseCase
import app.di2.SettingsComponent
import app.printer.notify.ServerUrls
import app.serialization2.SerializationHelper
import attestation.ClientCredential
import attestation.StoreError
import attestation.StoreException
import crypto.CryptoConstants
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvTokenRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.Socket
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * CVツール接続用HttpClient
 */
object CvClientProvider {

    /**
     * Seconds, used for both the connect and read timeouts of both client kinds; the write timeout
     * is not set here.
     */
    private const val READ_WRITE_TIMEOUT = 15L

    /**
     * 再認証後に再認証させないリクエスト向けのHttpClient生成関数
     */
    val clientSupplier: () -> OkHttpClient = { buildHttpClient(false, false) }

    /**
     * 再認証処理関数
     */
    val authErrorHandler: (StoreException) -> Unit = ::refreshClientCredential

    /**
     * Wraps clientSupplier, so the shared client is the no-refresh mTLS variant; building it
     * throws StoreException when no stored certificate can be loaded.
     */
    val sharedLazy = SerializationHelper.createSynchronizedLazy {
        clientSupplier.invoke()
    }

    /** Authインターセプター付きのクライアントを生成 */
    fun createClient(authParam: String): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = ServerUrls.httpLogLevel }

        val cvTokenRepository = CvTokenRepository.getInstance()
        val localSettingsUseCase = SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
        val clientBuilder = OkHttpClient.Builder()
        // AuthInterceptor is added before the logger, so the logger runs inside it and logs the
        // request after AuthInterceptor has handled it.
        clientBuilder.addInterceptor(AuthInterceptor(cvTokenRepository, localSettingsUseCase, authParam))
        clientBuilder.addInterceptor(loggingInterceptor)
        clientBuilder.connectTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
        clientBuilder.readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
        return clientBuilder.build()

    }

    /* ------------------------------------------------------------------------
     * mTLS
     * ---------------------------------------------------------------------*/

    /**
     * KeyManagerを参照してSSLContextを生成
     */
    fun createSslContext(
        alias: String,
        trustManager: X509TrustManager,
        x509KeyManagerBuilder: (X509ExtendedKeyManager, String) -> X509ExtendedKeyManager
    ): SSLContext {
        // AndroidKeyStore must be loaded with null before any alias query.
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (!ks.containsAlias(alias)) {
            throw StoreException(StoreError.CertificateError("Key alias not found: $alias"))
        }
        try {
            // The factory is initialised over AndroidKeyStore with a null password, so keys are
            // referenced by alias and never exported.
            val kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(ks, null)
            val baseKm = kmf.keyManagers
                .filterIsInstance<X509ExtendedKeyManager>()
                .firstOrNull()
                ?: throw StoreException(StoreError.CertificateError("X509ExtendedKeyManager not found"))

            // This only proves the key exists for the alias; during the handshake the wrapper
            // returned by x509KeyManagerBuilder is what gets queried.
            val privateKey = (baseKm as X509KeyManager).getPrivateKey(alias)
                ?: throw StoreException(StoreError.CertificateError("PrivateKey not found for alias: $alias"))
            val children = x509KeyManagerBuilder.invoke(baseKm, alias)
            val sslContext = SSLContext.getInstance("TLS")
            // The wrapper is the only key manager, so the alias and chain it reports are exactly
            // what the server receives; a null SecureRandom lets the provider choose its default.
            sslContext.init(arrayOf(children), arrayOf<TrustManager>(trustManager), null)
            return sslContext
        } catch (c: StoreException) {
            throw c
        } catch (e: Throwable) {
            throw StoreException(StoreError.CertificateError("Failed to initialize SSLContext: ${e.message}"))
        }
    }

    /**
     * デフォルトのX509TrustManagerを取得
     */
    fun loadTrustManager(): X509TrustManager {
        try {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trust anchors, so the
            // server is checked against system CAs.
            tmf.init(null as KeyStore?)
            return tmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                ?: throw StoreException(StoreError.CertificateError("X509TrustManager not found"))
        } catch (c: StoreException) {
            throw c
        } catch (e: Throwable) {
            throw StoreException(StoreError.CertificateError("Failed to initialize SSLContext: ${e.message}"))
        }
    }

    /**
     * PFXをAndroidKeyStoreに設定（初回のみ）
     */
    @Synchronized
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun ensureCredentialInstalled() {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Once this alias exists the bundled asset is never read again; @Synchronized stops two
        // threads in this object from importing at the same time.
        if (ks.containsAlias("cv_default_credential")) return
        val pfx = MyApplication.getAppContext().assets.open("midanix/credential/credential_android.pfx").use { it.readBytes() }
        importPfxCredential(pfx)
    }

    /**
     * PFXをAndroidKeyStoreに登録
     */
    @Throws(StoreException::class)
    fun importPfxCredential(pfx: ByteArray) {
        try {
            // The same CryptoConstants value opens the PKCS12 container and, below, protects its
            // entry.
            val ks = KeyStore.getInstance("PKCS12").apply { load(ByteArrayInputStream(pfx), CryptoConstants.decrypted.toCharArray()) }
            // Only the first alias in the PFX is imported; any further entries are ignored.
            val alias = ks.aliases().toList().firstOrNull()
            // The as? cast yields null when that alias holds something other than a private-key
            // entry.
            val entry = ks.getEntry(alias, KeyStore.PasswordProtection(CryptoConstants.decrypted.toCharArray())) as? KeyStore.PrivateKeyEntry
            val androidKs = KeyStore.getInstance("AndroidKeyStore")
            androidKs.load(null)
            // Stored as cv_default_credential, the alias ensureCredentialInstalled checks for.
            androidKs.setEntry("cv_default_credential", entry, null)
        } catch (e: Exception) {
            // Every failure, such as a wrong password or a missing entry, is reported as a
            // CertificateError that includes the original exception's class name.
            throw StoreException(
                StoreError.CertificateError(
                    "PFX cannot load: ${e::class.java.simpleName}: ${e.message}"
                )
            )
        }
    }

    /**
     * 保存済みのクライアント証明書を読み込み、有効性を確認
     */
    fun loadClientCertificates(): Array<X509Certificate> {
        val context = MyApplication.getAppContext()
        // All three preference values must exist; a missing id, PEM or expiry makes the block null
        // and raises "Client credential not found". expiresAt is only required to be present,
        // because validity is judged from the certificate's own dates below.
        val credentialOrNull = run {
            val prefs = context.getSharedPreferences("cv_credentials", Context.MODE_PRIVATE)
            prefs.getString("key_client_id", null)?.let { clientId ->
                val pem = prefs.getString("key_certificate_pem", null) ?: return@let null
                val expiresAt = prefs.getString("key_expires_at", null) ?: return@let null
                ClientCredential(clientId, pem, expiresAt)
            }
        } ?: throw StoreException(StoreError.CertificateError("Client credential not found"))

        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The PEM is useless without its private key, so the key alias is checked before any
        // parsing.
        if (!ks.containsAlias("cv_client_certificate_key")) {
            throw StoreException(StoreError.CertificateError("Key alias not found"))
        }

        try {
            // Removes the PEM armour lines and all whitespace, so a multi-line PEM becomes one
            // Base64 run that decodes to DER.
            val base64 = credentialOrNull.pem
                .replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .replace("\\s".toRegex(), "")
            val der = Base64.decode(base64, Base64.DEFAULT)
            val cf = CertificateFactory.getInstance("X.509")
            val cert = cf.generateCertificate(ByteArrayInputStream(der)) as X509Certificate
            // Throws when the current time is outside the certificate's notBefore..notAfter; that
            // lands in the catch below, and with refreshOnFailure buildHttpClient then refreshes
            // the credential.
            cert.checkValidity()

            // Only the leaf certificate is returned, and it becomes the whole chain sent in the
            // handshake.
            return arrayOf(cert)
        } catch (c: StoreException) {
            throw c
        } catch (e: Throwable) {
            throw StoreException(StoreError.CertificateError("Invalid client certificate PEM: ${e.message}"))
        }
    }

    /**
     * リトライ機構付きのHttpClientを生成
     */
    fun buildHttpClient(refreshOnFailuretoken: Boolean, refreshOnFailure: Boolean): OkHttpClient {
        // With refreshOnFailure, a load failure triggers one credential refresh and one more load;
        // if the second load fails, the first error is attached as suppressed. If
        // refreshClientCredential itself throws, that exception escapes and no second load is
        // tried.
        val certs = if (refreshOnFailure) {
            try {
                loadClientCertificates()
            } catch (e: Exception) {
                refreshClientCredential(e)
                try {
                    loadClientCertificates()
                } catch (e2: Exception) {
                    e2.addSuppressed(e)
                    throw e2
                }
            }
        } else {
            loadClientCertificates()
        }
        val trustManager = loadTrustManager()
        val sslContext = createSslContext(
            "cv_client_certificate_key",
            trustManager,
            x509KeyManagerBuilder = {
                    base,
                    alias ->
                object : X509ExtendedKeyManager() {
                    // Offers the single alias whatever key type or issuers the server asks for.
                    override fun getClientAliases(
                        keyType: String?,
                        issuers: Array<out Principal>?
                    ): Array<String> {
                        return arrayOf(alias)
                    }

                    override fun chooseClientAlias(
                        keyType: Array<out String>?,
                        issuers: Array<out Principal>?,
                        socket: Socket?
                    ): String {
                        return alias
                    }

                    // This key manager serves only the client side, so server-side lookups return
                    // null.
                    override fun getServerAliases(
                        keyType: String?,
                        issuers: Array<out Principal>?
                    ): Array<String>? {
                        return null
                    }

                    override fun chooseServerAlias(
                        keyType: String?,
                        issuers: Array<out Principal>?,
                        socket: Socket?
                    ): String? {
                        return null
                    }

                    // The private key comes from AndroidKeyStore through the platform manager,
                    // while the chain comes from the preference-stored certs loaded above.
                    override fun getPrivateKey(alias: String?): PrivateKey? {
                        return base.getPrivateKey(alias)
                    }

                    override fun getCertificateChain(alias: String?): Array<X509Certificate> {
                        return certs
                    }
                }
            }
        )
        // TLS is configured on a bare builder first, and newBuilder copies that setup before the
        // interceptors and timeouts are added.
        val bootstrapBuilder = OkHttpClient.Builder()
        bootstrapBuilder.sslSocketFactory(sslContext.socketFactory, trustManager)
        val bootstrap = bootstrapBuilder.build()

        val loggingInterceptor = HttpLoggingInterceptor().apply { level = ServerUrls.httpLogLevel }
        // The logger is added before AuthRetryInterceptor, so it wraps the retry loop and logs the
        // outer call once rather than each attempt.
        val client = bootstrap.newBuilder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthRetryInterceptor(
                refreshOnFailuretoken
            ))
            .connectTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build()
        return client
    }

    /**
     * CV Attestationでクライアント認証情報を再取得
     */
    @Synchronized
    fun refreshClientCredential(errorOrNull: Exception?) {
        val context = MyApplication.getAppContext()
        val storage = CvCredentialStorage(context)
        // The preferences are cleared before attestation, so a failed attestation leaves nothing
        // stored there.
        storage.store.preferences.edit().clear().apply()
        val localSettingsUseCase = SettingsComponent.create(context).buildUseCase()
        val selectedPrinter = localSettingsUseCase.getSelectedPrinter()
        // Attestation needs an IjCsPrinterExtension; any other selection, including null, throws
        // IllegalStateException, which is not wrapped in StoreException.
        val printer = selectedPrinter as? IjCsPrinterExtension
            ?: throw IllegalStateException("Selected printer must be IjCsPrinterExtension for CV Attestation")
        val attestationRepository = CvAttestationRepository()
        val useCase = CVAttestationUseCase(
            repository = attestationRepository,
            playIntegrityService = (context.applicationContext as MyApplication).repository,
            credentialMapper = CvCredentialMapper(),
            credentialStore = storage,
            printer = printer
        )
        // runBlocking holds the calling thread, here possibly an OkHttp call thread inside
        // AuthRetryInterceptor, until attestation ends. Because of @Synchronized, concurrent
        // callers wait their turn and then each runs a full attestation.
        val result = runBlocking {
            useCase.invoke()
        }
        when (result) {
            is CVAttestationUseCase.Result.Success -> return
            is CVAttestationUseCase.Result.Failure -> {
                // The triggering error is kept as suppressed so both causes appear in one stack
                // trace.
                val ex = StoreException(result.error)
                if (errorOrNull != null) {
                    ex.addSuppressed(errorOrNull)
                }
                throw ex
            }
        }
    }

    /**
     * AuthErrorが起きたら再認証の後に認証をかけ直すインターセプター
     */
    class AuthRetryInterceptor(
        private val refreshOnFailuretoken: Boolean
    ) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val maxRetries = 3
            val retryDelayMillis = 1000L
            // Indices run 0..3, giving up to four attempts with one-second sleeps between them.
            repeat(maxRetries + 1) { index ->
                try {
                    val response = chain.proceed(chain.request())
                    val code = response.code
                    if (response.isSuccessful) return response
                    // Only when enabled, a 401 or 403 leads to one re-attestation and one resend
                    // on a fresh clientSupplier client. That client has this flag off, so a second
                    // 401 or 403 is returned instead of looping, and the resend bypasses the rest
                    // of this chain.
                    if (refreshOnFailuretoken && (code == 401 || code == 403)) {
                        val request = chain.request()
                        val error = StoreException(StoreError.ApiError("client_credential", code, response.message))
                        response.close() // 後でretryするので閉じる
                        authErrorHandler(error) // 認証処理
                        return clientSupplier().newCall(request).execute()
                    }
                    // Other 4xx codes return at once, while any remaining non-2xx code is retried;
                    // for example, four 503s return the fourth response, unclosed, at index 3.
                    if (code in 400..499) return response
                    if (index == maxRetries) return response
                    response.close()
                    Thread.sleep(retryDelayMillis)

                } catch (e: IOException) {
                    // Network failures are retried as well, and the one at index 3 is rethrown.
                    if (index == maxRetries) throw e
                    Thread.sleep(retryDelayMillis)
                }
            }
            throw IOException()
        }
    }

    /**
     * サーバー不安定用リトライ処理
     */
    class ServerErrorRetryInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val maxRetries = 3
            val retryDelayMillis = 1000L
            repeat(maxRetries + 1) { index ->
                try {
                    val response = chain.proceed(chain.request())
                    val code = response.code

                    // Only 200 counts as done, and 202 is retried like a 5xx; for example, 201 or
                    // 404 is returned immediately.
                    when {
                        code == 200 -> return response
                        code == 202 || code in 500..599 -> {
                            // 処理中またはサーバーエラー: リトライ
                            if (index == maxRetries) return response
                            response.close()
                            Thread.sleep(retryDelayMillis)
                        }

                        else -> {
                            // その他: そのまま返却
                            return response
                        }
                    }
                } catch (e: IOException) {
                    // On the last attempt the IOException is rethrown to the caller.
                    if (index == maxRetries) throw e
                    Thread.sleep(retryDelayMillis)
                }
            }
            throw IOException()
        }
    }
}
