package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.tasks3.NetworkHelper
import retrofit2.Response

/**
 * Binds the internet connection for the chatbot API around a request and
 * maps the Retrofit response to an [ApiResult]. The binding is released
 * after every call, whether it succeeded, failed or could not bind.
 */
class InternetGatedCall {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend fun <T> callWithInternetGate(
        expectedCode: Int,
        block: suspend () -> Response<T>,
    ): ApiResult<T, Nothing> {
        // The gate binds on a worker thread (tryBindWifi refuses the main thread, where the chat's
        // view model calls from).
        return withContext(dispatcher) { try {
            // An early return here still runs the finally block, so a failed bind is also
            // released.
            if (NetworkHelper.tryBindWifi(CONTEXT_TAG) == false) {
                return@withContext ApiResult.NetworkError(Exception("failed bind internet"))
            }

            val response = block()

            if (response.isSuccessful) {
                val body = response.body()
                // The status is checked before the body. A 2xx other than expectedCode is an
                // HttpError with no error body.
                if (expectedCode != response.code()) {
                    return@withContext ApiResult.HttpError(statusCode = response.code(), error = null)
                }
                if (body != null) {
                    ApiResult.Success(body, response.code())
                } else {
                    ApiResult.HttpError(statusCode = response.code(), error = null)
                }
            } else {
                // A body that cannot be parsed leaves errorBody null instead of turning the HTTP
                // error into a NetworkError.
                val errorBody = response.errorBody()?.let { eb ->
                    runCatching { ChatbotModule.errorResponseAdapter.adapter.convert(eb) }.getOrNull()
                }
                ApiResult.HttpError(statusCode = response.code(), error = errorBody)
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as a
            // network failure.
            throw e
        } catch (e: Throwable) {
            ApiResult.NetworkError(e)
        } finally {
            release()
        } }
    }

    private suspend fun release() {
        NetworkHelper.releaseBoundWifi(CONTEXT_TAG)
    }

    private companion object {
        const val CONTEXT_TAG = "usage_chatbot_api"
    }
}
