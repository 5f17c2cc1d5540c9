/*
 * Retrofit endpoint with a bare GET that takes its path from the Url argument and returns the raw
 * Response.
 */
package app.api

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.webaccessibility.WebAccessibilityWordRuleData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface WordRuleApi {
    @GET
    suspend fun fetchWordRules(@Url url: String): Response<List<WebAccessibilityWordRuleData>>
}
