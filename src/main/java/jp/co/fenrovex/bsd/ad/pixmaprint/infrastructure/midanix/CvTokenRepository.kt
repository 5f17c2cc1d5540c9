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
    }

    @WorkerThread
    @Synchronized
    fun fetchAndSaveToken(scope: String, clientId: String, baseUrl: String): String? {
        return try {
            val response = runBlocking {
                val okHttpClient = CvClientProvider.getInstance().buildHttpClient(
                    enableCacheHeaderInterceptor = true,
                    enableAuthHeaderInterceptor = true,
                )
                val retrofit = ServiceFactory.buildRetrofit(okHttpClient, baseUrl)

                val serviceInterface = retrofit.create(CvAuthClientCredentialApiService::class.java)
                serviceInterface.requestToken(
                    grant_type = "client_credentials",
                    scope = scope,
                    clientId = clientId,
                )
            }
            response.access_token
        } catch (e: StoreException) {
            // StoreException（証明書エラー、ネットワークエラーなど）は上位へまとめてスロー
            throw StoreException(e.error)
        } catch (e: HttpException) {
            // HTTP and IO failures are rewrapped as StoreException with phase "token", so callers
            // map them like attestation errors. Any other exception returns null.
            throw StoreException(StoreError.ApiError(phase = "token", code = e.code(), detail = e.message()))
        } catch (e: IOException) {
            throw StoreException(StoreError.NetworkError(phase = "token", cause = e))
        } catch (e: Exception) {
            // その他の予期しない例外
            null
        }
    }

}
