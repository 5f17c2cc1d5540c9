/*
 * Models one API call's outcome as a closed set: a body with its status code, an HTTP failure with
 * an optional parsed error body, a network exception, or an unknown error that carries a
 * NullPointerException.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/** Result of API call. */
sealed interface ApiResult<out T, out E> {
    data class Success<out T>(
        val body: T,
        val statusCode: Int
    ) : ApiResult<T, Nothing>

    data class HttpError<out E>(
        val statusCode: Int,
        val error: ErrorResponseAdapter.ErrorResponse?
    ) : ApiResult<Nothing, E>

    data class NetworkError(
        val exception: Throwable
    ) : ApiResult<Nothing, Nothing>

    data class UnknownError(
        val exception: NullPointerException
    ) : ApiResult<Nothing, Nothing>
}
