/*
 * Declares Retrofit calls for the client-credential stage: a form-encoded token request carrying
 * the device serial number, and a JSON delegation-code request tied to a tool, job and redirect
 * URI.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CvAuthClientCredentialApiService {

    @FormUrlEncoded
    @POST("v1/client/token")
    suspend fun issueToken(
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
        @Field("device_serial_number") deviceSerialNumber: String
    ): TokenResponse

    /**
     * Returns the raw Response, so the caller must check the HTTP status and a possibly null body;
     * issueToken yields the body directly and Retrofit throws on a non-2xx reply.
     */
    @POST("v1/client/delegation-code")
    suspend fun issueDelegationCode(
        @Body request: IssueDelegationCodeRequest
    ): Response<IssueDelegationCodeResponse>

    /**
     * The snake_case property names line up with the wire keys.
     */
    @Keep
    data class TokenResponse(
        val access_token: String,
        val token_type: String,
        val expires_in: Long
    )

    @Keep
    data class IssueDelegationCodeRequest(
        val device_serial_number: String,
        val tool_id: String,
        val midanix_job_id: String,
        val redirect_uri: String,
        val scope: String,
    )

    @Keep
    data class IssueDelegationCodeResponse(
        val code: String,
        val expires_in: Int,
    )
}
