package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import androidx.annotation.Keep
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit interface cho các API call của IDP thuần infrastructure.
 * Chứa tất cả API call definitions, tách biệt hoàn toàn với business logic.
 */
interface RenneRiaApiService {

    /**
     * Data class chứa access token được trả về khi lấy và cập nhật thông tin user
     */
    @Keep
    data class ResponseBodyGetAndUpdateUserInfoAccessToken(
        val access_token: String,
        val refresh_token: String,
        val id_token: String
    )

    /**
     * Data class chứa thông tin hồ sơ và danh sách sản phẩm của người dùng.
     */
    @Keep
    data class ResponseBodyGetUserInfo(
        val sub: String,
        val email: String,
        val products: List<ProductUserInfo>?
    )

    /**
     * Body gửi lên API lấy access token dùng để đăng ký PRS.
     */
    @Keep
    data class RequestBodyGetPrsAccessToken(
        val client_id: String,
        val scope: String
    )

    /**
     * Body gửi lên API đăng ký PRS.
     */
    @Keep
    data class RequestBodyGetPrs(
        val clientId: String,
        val products: List<ProductPrs>
    )

    /**
     * Access token dùng cho API đăng ký PRS nhận được từ request.
     */
    @Keep
    data class ResponseBodyGetPrsAccessToken(
        val access_token: String
    )

    /**
     * Session ID nhận được từ request đăng ký PRS.
     */
    @Keep
    data class ResponseBodyGetPrs(
        val session_id: String
    )

    /**
     * Thông tin sản phẩm của người dùng.
     */
    @Keep
    data class ProductUserInfo(
        val serialNumber: String,
        val purchaseDate: String
    )

    /**
     * Thông tin sản phẩm gửi lên khi đăng ký PRS.
     */
    @Keep
    data class ProductPrs(
        val hardwareRef: String,
        val serialNumber: String,
        val serialSource: String
    )

    /**
     * Sử dụng để chứa trạng thái hỗ trợ ID trong khu vực.
     *
     * 1. Support: hỗ trợ hay không.
     * 2. DisplayRegistration: có hiển thị nút đăng ký hay không.
     * 3. Country: quốc gia.
     */
    @Keep
    data class ResponseBodyCheckRenneRiaSupportStatus(
        val support: String,
        val displayRegistration: String,
        val country: String
    )

    /**
     * Lấy access token (dùng code authen trả về khi đăng nhập) để lấy và cập nhật thông tin user.
     */
    @POST("oauth2/access_token")
    @FormUrlEncoded
    suspend fun requestAccessTokenByCode(
        @Header("Content-Type") contentType: String,
        @Field("grant_type") type: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("client_id") clientId: String,
        @Field("code_verifier") codeVerifier: String
    ): Response<ResponseBodyGetAndUpdateUserInfoAccessToken>

    /**
     * Lấy thông tin người dùng và danh sách sản phẩm từ IDP.
     * Trả về email và danh sách sản phẩm đi kèm.
     */
    @GET("oauth2/userInfo")
    suspend fun getUserInfo(
        @Header("Authorization") authorization: String
    ): Response<ResponseBodyGetUserInfo>

    /**
     * Lấy token dùng để truy cập API đăng ký PRS.
     */
    @POST("authn/token")
    suspend fun requestPrsAccessToken(
        @Header("Content-Type") contentType: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: RequestBodyGetPrsAccessToken
    ): Response<ResponseBodyGetPrsAccessToken>

    /**
     * Gọi API đăng ký người dùng và sản phẩm vào PRS sử dụng token nhận được từ hàm [requestPrsAccessToken].
     */
    @POST("account/interim/users")
    suspend fun registerPrsUsers(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") authorization: String,
        @Body body: RequestBodyGetPrs
    ): Response<ResponseBodyGetPrs>

    /**
     * Làm mới access token bằng refresh token.
     * Nhận về access token mới.
     *
     * @param grantType Loại grant.
     * @param scope Phạm vi quyền truy cập.
     * @param refreshToken Token làm mới dùng để lấy access token mới.
     * @param clientId ID client.
     * @param contentType Giá trị header Content-Type.
     */
    @FormUrlEncoded
    @POST("oauth2/access_token")
    fun refreshAccessToken(
        @Header("Content-Type") contentType: String,
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String
    ): Call<ResponseBodyGetAndUpdateUserInfoAccessToken>

    /**
     * Lấy trạng thái hỗ trợ ID trong khu vực người dùng.
     *
     * Nhận về 3 giá trị:
     * 1. Support: hỗ trợ hay không.
     * 2. DisplayRegistration: có hiển thị nút đăng ký hay không.
     * 3. Country: quốc gia.
     */
    @GET("account/country/support")
    suspend fun getCountrySupport(
    ): Response<ResponseBodyCheckRenneRiaSupportStatus>
}
