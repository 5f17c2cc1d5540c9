/*
 * Declares the Retrofit endpoints and JSON models for CPC device support and account registration.
 * Catalog calls need no credentials, while the account register, list and delete calls take an
 * Authorization header. Responses map into nested data classes, such as a catalog list of devices
 * that each hold features, and a device list whose entries each hold accounts.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CpcApiService {
    /**
     * Wrapping results in Response means a non-2xx status comes back for the caller to check
     * instead of being thrown.
     */
    @GET("api/v1/device-catalog/version")
    suspend fun getCatalogApiVersion(): Response<CatalogApiVersion>
    /**
     * Both values are sent as query parameters, and the returned list can hold several entries.
     */
    @GET("api/v1/device-catalog")
    suspend fun getDeviceCatalog(
        @Query("deviceId") deviceId: String,
        @Query("pdr") pdr: String,
    ): Response<CatalogList>
    /**
     * The response has no body, so callers judge success only from the status code. The nullable
     * type also lets callers handle null.
     */
    @POST("api/v1/{pdr}/devices/{serial_number}/cpc-accounts")
    suspend fun registerCpcAccount(
        @Path("pdr") pdr: String,
        @Path("serial_number") serialNumber: String,
        @Header("Authorization") authorizationSetting: String,
        @Header("Content-Type") contentType: String,
        @Body body: RequestBodyRegisterCpcAccount,
    ): Response<Void>?

    @GET("api/v1/{pdr}/devices")
    suspend fun getDevices2(
        @Path("pdr") pdr: String,
        @Query("accountId") accountId: String,
        @Header("Authorization") authorizationSetting: String,
    ): Response<Devices>?
    @DELETE("api/v1/{pdr}/devices/{serial_number}/cpc-accounts/{account_id}")
    suspend fun deleteCpcAccount(
        @Path("pdr") pdr: String,
        @Path("serial_number") serialNumber: String,
        @Path("account_id") accountId: String,
        @Header("Authorization") authorizationSetting: String,
    ): Response<Void>?

    @Keep
    data class RequestBodyRegisterCpcAccount(
        val accountId: String,
        val purchaseDate: String? = null,
        val nonce: String,
        val hash: String,
    )

    @Keep
    data class CatalogApiVersion(val version: String)

    @Keep
    data class CpcFeatures(val feature: String, val supportStatus: String)

    @Keep
    data class ResponseBodyGetCpcSupport(
        val deviceId: String,
        val pdr: String,
        val cpcSupported: Boolean,
        val cpcFeatures: List<CpcFeatures>,
    )

    /**
     * The property name catalogList must match the JSON key.
     */
    @Keep
    data class CatalogList(val catalogList: List<ResponseBodyGetCpcSupport>)


    @Keep
    data class Accounts(
        val accountId: String,
        val role: String,
        val createdTime: String,
        val modifiedTime: String
    )

    @Keep
    data class ResponseBodyGetCpcRegisteredDevice(
        val serialNumber: String,
        val region: String,
        val registeredTime: String,
        val accounts: List<Accounts>,
    )
    /**
     * Each device carries its own list of registered accounts.
     */
    @Keep
    data class Devices(val devices: List<ResponseBodyGetCpcRegisteredDevice>)
}
