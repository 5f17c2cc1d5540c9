package app.renneria.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkApiClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import printer.Printer
import java.io.File
import java.io.IOException

/**
 * Asks the contents server for a content's signed download URL, then downloads the file into the
 * download directory. The server is CpcConfig.apiBaseUrl, or http://127.0.0.1:PORT/ when the
 * system property cpc.contents.port is set.
 */
internal class ContentsDownloadRepository : CreativeParkApiClient {

    private val client = OkHttpClient()

    private val baseUrl: String
        get() = System.getProperty("cpc.contents.port")?.let { "http://127.0.0.1:$it/" } ?: CpcConfig.apiBaseUrl

    override suspend fun requestDownloadUrl(
        contentsId: String,
        fileId: String,
        environment: Printer,
    ): CreativeParkApiClient.UrlResult = withContext(Dispatchers.IO) {
        val json = Gson().toJson(CreativeParkApiClient.RequestBodyGetContentsDownloadUrl(contentsId, fileId))
        val request = Request.Builder()
            .url(baseUrl + "contents/download-url")
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) return@withContext CreativeParkApiClient.UrlResult.Failure
                val data = Gson().fromJson(body, CreativeParkApiClient.ResponseBodyGetContentsDownloadUrlData::class.java)
                if (data?.data?.signedurl == null) CreativeParkApiClient.UrlResult.Failure
                else CreativeParkApiClient.UrlResult.Success(data)
            }
        } catch (e: IOException) {
            CreativeParkApiClient.UrlResult.ConnectionError
        } catch (e: RuntimeException) {
            CreativeParkApiClient.UrlResult.Failure
        }
    }

    override suspend fun downloadContent(
        signedUrl: String?,
        destination: DownloadDirectory,
        type: Int,
        environment: Printer,
        urlResult: CreativeParkApiClient.UrlResult,
    ): CreativeParkApiClient.DownloadResult = withContext(Dispatchers.IO) {
        // Only a URL from a successful request is fetched; a failed request keeps its kind.
        when (urlResult) {
            is CreativeParkApiClient.UrlResult.ConnectionError -> return@withContext CreativeParkApiClient.DownloadResult.ConnectionError
            is CreativeParkApiClient.UrlResult.Failure -> return@withContext CreativeParkApiClient.DownloadResult.Failure
            is CreativeParkApiClient.UrlResult.Success -> Unit
        }
        if (signedUrl == null) return@withContext CreativeParkApiClient.DownloadResult.Failure
        try {
            client.newCall(Request.Builder().url(signedUrl).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return@withContext CreativeParkApiClient.DownloadResult.Failure
                val name = response.request.url.pathSegments.lastOrNull { it.isNotEmpty() }
                    ?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                    ?: if (type == 1) "contents.pdf" else "contents.jpg"
                val file = File(destination.context.filesDir, name)
                file.outputStream().use { body.byteStream().copyTo(it) }
                CreativeParkApiClient.DownloadResult.Success(file)
            }
        } catch (e: IOException) {
            CreativeParkApiClient.DownloadResult.ConnectionError
        } catch (e: IllegalArgumentException) {
            CreativeParkApiClient.DownloadResult.Failure
        }
    }
}
