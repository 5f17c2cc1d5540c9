package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * CV Tool Job API service (JWT authentication).
 */
interface CvJwtApiService {

    /** GET v1/catalog – fetch available CV tool catalog */
    @GET("v1/catalog")
    suspend fun getCatalog(
        @Header("Accept-Language") language: String,
        @Query("pdr") pdr: String,
    ): Response<CatalogInfo>

    /**
     * GET {midaNixPath}/print-tasks/{taskId}?midaNixJobId=xxx – query print task state.
     *
     * `encoded = true` keeps Retrofit from percent-encoding `/` in [midaNixPath].
     */
    @GET("{midaNixPath}/print-tasks/{taskId}")
    suspend fun getPrintTaskState(
        @Path(value = "midaNixPath", encoded = true) midaNixPath: String,
        @Path("taskId") taskId: String,
        @Query("midaNixJobId") midaNixJobId: String,
    ): Response<WebPrintTaskStateInfo>

    /**
     * Web Print Task Service実行情報
     *
     * @param urls Web Print Task Service実行時に指定するURLリスト
     */
    @Keep
    data class WebPrintTaskStateInfo(
        @SerializedName("urls") val urls: List<String>,
    )

    /**
     * POST v1/midanix-jobs – start a CV tool job
     */
    @POST("v1/midanix-jobs")
    suspend fun startMidaNixJob(
        @Body request: StartMidaNixJobRequest,
    ): Response<StartMidaNixJobResponse>

    /** DELETE v1/midanix-jobs/{cvtooljobid} – cancel a CV tool job */
    @DELETE("v1/midanix-jobs/{cvtooljobid}")
    suspend fun cancelMidaNixJob(
        @Path("cvtooljobid") midaNixJobId: String,
    ): Response<Unit>

    // === Request / Response Models ===

    @Keep
    data class StartMidaNixJobRequest(
        @SerializedName("midaNix") val midaNix: String,
        @SerializedName("input") val input: Input,
        @SerializedName("output") val output: Output,
    )

    @Keep
    data class Input(
        @SerializedName("language") val language: String,
        @SerializedName("srcPath") val srcPath: String,
        @SerializedName("previewFiles") val previewFiles: List<String>,
        @SerializedName("midaNixSrcFiles") val midaNixSrcFiles: List<String>,
    )

    /**
     * Defaults apply only when this is built in Kotlin code; Gson writes every field, so the
     * server always receives a format, quality and subsampling. 100 is the top JPEG quality, and
     * YCC_444 keeps full chroma resolution.
     */
    @Keep
    data class Output(
        // 出力画像形式
        @SerializedName("printFileFormat") val printFileFormat: String = "image/jpeg",
        // JPEG品質
        @SerializedName("jpegQuality") val jpegQuality: Int = 100,
        // JPEGの色サブサンプリング方式
        @SerializedName("jpegSubsampling") val jpegSubsampling: String = "YCC_444",
        @SerializedName("printSettings") val printSettings: PrintSettingItemList,
    )

    /**
     * The wrapper makes the JSON nest the list under the all-lowercase key "itemlist", for example
     * {"itemlist":[{"item":…,"value":…}]}.
     */
    @Keep
    data class PrintSettingItemList(
        @SerializedName("itemlist") val itemlist: List<PrintSettingItem>,
    )

    /**
     * Both fields are strings, so numeric settings must be sent as text.
     */
    @Keep
    data class PrintSettingItem(
        @SerializedName("item") val item: String,
        @SerializedName("value") val value: String,
    )

    /**
     * midaNixJobId is what getPrintTaskState takes as its query and cancelMidaNixJob takes as its
     * path segment.
     */
    @Keep
    data class StartMidaNixJobResponse(
        @SerializedName("midaNixJobId") val midaNixJobId: String,
        @SerializedName("previewUrls") val previewUrls: List<String> = emptyList(),
        @SerializedName("midaNixSrcUrls") val midaNixSrcUrls: List<String> = emptyList(),
    )

    /**
     * Body of getCatalog, one entry per available tool.
     */
    @Keep
    data class CatalogInfo(
        @SerializedName("tools") val tools: List<Tool>,
    )

    @Keep
    data class Tool(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String,
        @SerializedName("launchUri") val launchUri: String,
        @SerializedName("iconUri") val iconUri: String,
    )
}
