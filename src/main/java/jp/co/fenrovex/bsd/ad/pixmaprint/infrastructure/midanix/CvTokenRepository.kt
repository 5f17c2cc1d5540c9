/*
 * Obtains an OAuth client-credentials access token through one shared instance and turns HTTP and
 * I/O failures into StoreException. getInstance creates the instance on first use.
 * fetchAndSaveToken builds a fresh HTTP client and Retrofit service on every call, blocks until
 * the token request returns, and hands back its access_token field. Any other exception yields
 * null.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import androidx.annotation.WorkerThread
import app.lordatro.CvClientProvider
import app.lordatro.ServiceFactory
import attestation.StoreError
import attestation.StoreException
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException

// ════════════════════ Token Repository ════════════════════
class CvTokenRepository {

    companion object {
        private val tokenLock = ReentrantLock()

        private var instance: CvTokenRepository? = null

        /**
         * Synchronized on the companion, so two threads making the first call at the same moment
         * still create only one instance.
         */
        @Synchronized
        fun getInstance(): CvTokenRepository = instance ?: CvTokenRepository().also { instance = it }
    }

    @WorkerThread
    @Synchronized
    fun fetchAndSaveToken(scope: String, clientId: String, baseUrl: String): String? {
        return try {
            val response = runBlocking {
                val okHttpClient = CvClientProvider.buildHttpClient(
                    refreshOnFailuretoken = true,
                    refreshOnFailure = true,
                )
                val retrofit = ServiceFactory.buildRetrofit(okHttpClient, baseUrl)

                val serviceInterface = retrofit.create(CvAuthClientCredentialApiService::class.java)
                serviceInterface.issueToken(
                    grantType = "client_credentials",
                    scope = scope,
                    deviceSerialNumber = clientId,
                )
            }
            // StoreException is caught first, so it is rewrapped and rethrown instead of reaching
            // the generic handler that returns null.
            response.access_token
        } catch (e: StoreException) {
            // StoreException（証明書エラー、ネットワークエラーなど）は上位へまとめてスロー
            throw StoreException(e.error)
        } catch (e: HttpException) {
            throw StoreException(StoreError.ApiError(phase = "token", code = e.code(), message = e.message()))
        } catch (e: IOException) {
            throw StoreException(StoreError.NetworkError(phase = "token", cause = e))
        } catch (e: Exception) {
            // その他の予期しない例外
            null
        }
    }

}
