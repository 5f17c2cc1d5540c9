/*
 * Fetches a printer's tool catalog from a JWT-authenticated service, downloads each tool's icon
 * into the app's files directory, and caches the catalog as JSON in SharedPreferences.
 * fetchCvCatalogForSelectedPrinter drives the flow in a fixed order: the catalog request,
 * conversion into CvCatalog entries stamped with today's date, one icon download per tool, and
 * then the save. fetchCatalogs later reads that cache back by the same key. Icons are written to a
 * temporary file and then renamed, and an icon file that already exists is reused without a
 * request. Failures are returned as CatalogFetchResult variants rather than thrown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import android.content.Context
import android.content.SharedPreferences
import app.ixronex.IxroNexErrorHandler
import app.lordatro.CvScope
import app.lordatro.ServiceFactory
import attestation.StoreError
import attestation.StoreException
import alviren.CatalogFetchResult
import alviren.CvCatalog
import alviren.CvCatalogSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDate
import okhttp3.ResponseBody

/**
 * Repository implementation for CV Tool catalog information.
 * Fetches the catalog from the API and caches it in SharedPreferences.
 */
class CvCatalogInfoRepositoryImpl(
    private val context: Context
) : CvCatalogSource {

    /**
     * httpResultCode is set only when the icon server answered with a non-success status. It stays
     * null for cached files, missing bodies, write failures and exceptions.
     */
    data class IconDownloadResult(
        val isSuccess: Boolean,
        val httpResultCode: Int?
    )

    /**
     * A private preference file that holds one JSON catalog list per key. saveCatalogInfo writes
     * it and fetchCatalogs reads it.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("cv_catalog_info_preference", Context.MODE_PRIVATE)

    private val errorReporter = IxroNexErrorHandler()

    /**
     * Returns null both when nothing is cached under the key and when the stored JSON cannot be
     * decoded, so callers cannot tell a missing cache from an unreadable one.
     */
    override fun fetchCatalogs(printer: String): List<CvCatalog>? {
        val jsonString = preferences.getString(printer, null) ?: return null
        return try {
            Json.decodeFromString(ListSerializer(CvCatalog.serializer()), jsonString)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only builds the path, so the file may not exist yet. The same path serves as the cache check
     * and as the download target.
     */
    fun getIconFile(toolId: String): File {
        val dir = File(context.filesDir, "MidaNix")
        return File(dir, "$toolId.png")
    }

    /** Save CvCatalog info list to SharedPreferences as JSON */
    fun saveCatalogInfo(printer: String?, cvCatalogInfo: List<CvCatalog>) {
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so a following fetchCatalogs already sees the new list.
        preferences.edit()
            .putString(printer, Json.encodeToString(ListSerializer(CvCatalog.serializer()), cvCatalogInfo))
            .apply()
    }

    /**
     * Atomically write a response body to the destination file using a temporary file + rename.
     *
     * @return true if the file was successfully written and renamed to the destination.
     */
    private fun writeResponseToFile(body: ResponseBody, destFile: File): Boolean {
        // The temporary file sits next to the destination, for example MidaNix/abc.png.tmp, so the
        // rename stays within one directory.
        val tmpFile = File(destFile.absolutePath + ".tmp")
        // Creates the icon directory on the first download so that FileOutputStream can open the
        // temporary file inside it.
        val iconDir = File(context.filesDir, "MidaNix")
        if (!iconDir.exists()) {
            iconDir.mkdirs()
        }

        try {
            body.byteStream().use { inputStream ->
                FileOutputStream(tmpFile).use { fos ->
                    inputStream.copyTo(fos)
                }
            }
            // Atomic rename after complete write
            if (tmpFile.renameTo(destFile)) {
                return true
            }
            // A failed rename leaves the destination untouched, and the temporary copy is removed
            // so it does not linger.
            tmpFile.delete()
            return false
        } catch (_: Exception) {
            // Any read or write error also discards the partially written temporary file.
            tmpFile.delete()
            return false
        }
    }

    /**
     * Downloads the tool icon from the server unless it is already stored locally.
     */
    private suspend fun fetchAndSaveMidaNixIcon(toolId: String, iconUri: String): IconDownloadResult {
        return withContext(Dispatchers.IO) {
            try {
                val destFile = getIconFile(toolId)

                // Check if file already exists
                if (destFile.exists()) {
                    // An existing file counts as success without a request, so each tool id is
                    // downloaded at most once, even if its iconUri later changes.
                    return@withContext IconDownloadResult(true, null)
                }

                val response = ServiceFactory.createIconService().fetchFile(iconUri)

                if (!response.isSuccessful) {
                    return@withContext IconDownloadResult(false, response.code())
                }

                val body = response.body() ?: return@withContext IconDownloadResult(false, null)
                val success = writeResponseToFile(body, destFile)
                IconDownloadResult(success, null)
            } catch (_: Exception) {
                IconDownloadResult(false, null)
            }
        }
    }

    /**
     * printerPreference is only the SharedPreferences key the result is stored under. printerId
     * and printerPreconditionUri go to the catalog request.
     */
    suspend fun fetchCvCatalogForSelectedPrinter(
        printerPreconditionUri: String,
        printerId: String,
        printerPreference: String
    ): CatalogFetchResult {
        return withContext(Dispatchers.IO) {
            try {
                val service = ServiceFactory.createJwtService(
                    printerPreconditionUri,
                    CvScope.CATALOG_READ.toScopeString(null)
                )
                val response = service.getCatalog(printerId, printerPreconditionUri)
                if (!response.isSuccessful) {
                    val httpCode = response.code()
                    errorReporter.handle(response)
                    // errorReporter sees every non-success response first. A 5xx status such as
                    // 503 becomes a retryable error, while any other status, such as 404, becomes
                    // a plain failure tagged "get_catalog".
                    if (httpCode in 500..599) {
                        return@withContext CatalogFetchResult.CatalogRetryError(httpResultCode = httpCode)
                    } else {
                        return@withContext CatalogFetchResult.CatalogFailure("get_catalog", httpCode)
                    }
                }

                // A successful response without a body is treated as a failure with no code.
                val catalog = response.body()
                    ?: return@withContext CatalogFetchResult.CatalogFailure("get_catalog", null)

                // Each entry stores the current local date in ISO yyyy-MM-dd form as its fetch
                // date.
                val cvCatalogList = catalog.tools.map { tool ->
                    val receivedDate = LocalDate.now().toString()
                    CvCatalog(
                        id = tool.id,
                        name = tool.name,
                        description = tool.description,
                        launchUri = tool.launchUri,
                        cvFetchCatalogDate = receivedDate
                    )
                }

                // Icons are fetched one after another. The first failed icon returns before
                // saveCatalogInfo, so the cache keeps its previous list, while icons already
                // written stay on disk.
                for (tool in catalog.tools) {
                    val iconResult = fetchAndSaveMidaNixIcon(tool.id, tool.iconUri)
                    if (!iconResult.isSuccess) {
                        val iconHttpCode = iconResult.httpResultCode
                        return@withContext CatalogFetchResult.CatalogFailure("icon_download", iconHttpCode)
                    }
                }
                saveCatalogInfo(printerPreference, cvCatalogList)
                CatalogFetchResult.CatalogSuccess(cvCatalogList)
            } catch (e: StoreException) {
                // Store errors keep their detail through mapStoreError. I/O errors become
                // connection errors, and anything else becomes a failure with no code; both are
                // tagged "get_catalog".
                mapStoreError(e.error)
            } catch (_: IOException) {
                CatalogFetchResult.CatalogConnectionError("get_catalog")
            } catch (_: Exception) {
                CatalogFetchResult.CatalogFailure("get_catalog", null)
            }
        }
    }

    /**
     * Network errors keep their phase, and API errors keep both phase and code. Crypto and
     * certificate errors become the same attestation error, tagged "client_credential". Integrity
     * errors map to the store attestation result, and unexpected errors map to an attestation
     * error with no details.
     */
    private fun mapStoreError(error: StoreError): CatalogFetchResult {
        return when (error) {
            is StoreError.NetworkError ->
                CatalogFetchResult.CatalogConnectionError(error.phase)
            is StoreError.ApiError ->
                CatalogFetchResult.CatalogAttestationError(error.phase, error.code)
            is StoreError.CryptoError,
            is StoreError.CertificateError ->
                CatalogFetchResult.CatalogAttestationError("client_credential", null)
            is StoreError.IntegrityError ->
                CatalogFetchResult.CatalogStoreAttestationError
            is StoreError.UnexpectedError ->
                CatalogFetchResult.CatalogAttestationError(null, null)
        }
    }

}
