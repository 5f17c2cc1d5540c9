package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit converter that parses the error body of a failed chatbot API
 * response into an [ErrorResponse].
 */
class ErrorResponseAdapter(retrofit: Retrofit) {
    /**
     * The converter is looked up once. The empty annotation array asks Retrofit for the converter
     * of the plain type.
     */
    val adapter: Converter<ResponseBody, ErrorResponse> =
        retrofit.responseBodyConverter(
            ErrorResponse::class.java,
            arrayOfNulls(0),
        )

    data class ErrorResponse(
        val errors: List<Any> = emptyList(),
        val requestId: String? = null,
        val retryAfterSeconds: Int? = null,
    )
}
