/*
 * Retrofit suspend functions for the notification service's client endpoints: registerClient POSTs
 * a ClientInfoDto and updateClient PUTs one. Both send Authorization and X-Timestamp headers and
 * put partnerId into the {pdr} path segment. An HTTP error status does not throw and is read from
 * the returned Response.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path

interface MonitoringNotificationApiService {

    /**
     * Body returned by registerClient; its clientId matches the {clientId} path segment of
     * updateClient.
     */
    @Keep
    data class ResponseBodyClientId(val clientId: String)

    // 通知サービス側にクライアント情報を登録し、クライアントIDを返す
    @POST("/api/v1/{pdr}/clients/")
    suspend fun registerClient(
        @Header("Authorization") authorization: String,
        @Header("X-Timestamp") xTimestamp: String,
        @Path("pdr") partnerId: String,
        @Body body: ClientInfoDto,
    ): Response<ResponseBodyClientId>

    // 通知サービス側に登録されているクライアント情報を更新する
    @PUT("/api/v1/{pdr}/clients/{clientId}")
    suspend fun updateClient(
        @Header("Authorization") authorization: String,
        @Header("X-Timestamp") xTimestamp: String,
        @Path("pdr") partnerId: String,
        @Path("clientId") clientId: String,
        @Body body: ClientInfoDto,
    ): Response<Unit>

}
