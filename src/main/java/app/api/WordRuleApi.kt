package app.api

import app.api.response.ApiResponse
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.webaccessibility.WebAccessibilityWordRuleData
import retrofit2.http.GET
import retrofit2.http.Url

interface WordRuleApi {
    @GET
    suspend fun fetchWordRules(@Url url: String): ApiResponse<List<WebAccessibilityWordRuleData>>
}
