package app.renneria.cpc

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * A Retrofit GET to a full URL supplied per call, returning the raw body.
 */
interface UrlFetcher {
    @GET
    suspend fun fetch(@Url url: String): Response<ResponseBody>
}
