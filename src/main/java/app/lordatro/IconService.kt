/*
 * Declares a Retrofit call that streams a file body from an absolute URL.
 */
package app.lordatro

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IconService {
    @GET
    @Streaming
    suspend fun fetchFile(@Url url: String): Response<ResponseBody>
}
