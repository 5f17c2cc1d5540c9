/*
 * Declares Retrofit calls to one eligibility service: a form-encoded token request, then
 * eligibility lookups for the caller or for a given serial number, each sent with a
 * caller-supplied Authorization header. Each call returns a Response, so HTTP error statuses come
 * back to the caller instead of being thrown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CelEligibilityCheckApiService {

    @Keep
    data class ResponseBodyCelEligibilityInfoAccessToken(
        val access_token: String,
        val token_type: String,
        val expires_in: Int
    )

    @Keep
    data class ResponseBodyGetEligibilityInfo(
        val eligible: Int
    )

    @FormUrlEncoded
    @POST("oauth2/token")
    suspend fun requestAccessToken(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("scope") scope: String): Response<ResponseBodyCelEligibilityInfoAccessToken>

    @GET("eligibility")
    suspend fun fetchEligibility(
        @Header("Authorization") authorization: String
    ): Response<ResponseBodyGetEligibilityInfo>

    /**
     * Retrofit URL-encodes serialNumber before placing it in the path segment.
     */
    @GET("eligibility/{serialNumber}")
    suspend fun fetchEligibilityBySerialNumber(
        @Path("serialNumber") serialNumber: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBodyGetEligibilityInfo>
}
