/*
 * Starts server-side jobs for the print flow. startJob runs finishSmartDriverJob on the IO
 * dispatcher and passes the token and base URL through. startWebInfoPrintJob builds a webInfoPrint
 * request from the paper size, the page URL without its query string and the device language. It
 * then sends the request up to four times, stops at the first HTTP response or StoreException, and
 * maps that outcome to a StartJobResult. The language provider, URL normalizer and error handler
 * are fixed for each instance, and only that method uses them.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import app.ixronex.IxroNexErrorHandler
import app.lordatro.ServiceFactory
import app.lordatro.finishSmartDriverJob
import attestation.StoreError
import attestation.StoreException
import alviren.AlviRenSettings
import alviren.MidaNixInfoRepository
import alviren.StartJobResult
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ════════════════════ infrastructure/midanix/MidaNixJobRepository ══════════════

class MidaNixJobRepository : MidaNixInfoRepository {

    override suspend fun startJob(
        jobId: String,
        accessToken: String,
        baseUrl: String,
    ): Any =
        withContext(Dispatchers.IO) {
            // accessToken is passed as pdr and baseUrl as scope. The call's result is returned as
            // Any.
            finishSmartDriverJob(
                pdr = accessToken,
                scope = baseUrl,
                jobId = jobId,
            )
        }

    suspend fun startWebInfoPrintJob(
        printSettings: AlviRenSettings,
        parseUrls: List<String>,
        cleanBaseUrl: String,
        accessToken: String,
        baseUrl: String,
    ): StartJobResult {
        // Drops the query string, so for "a/b?c=1" srcPath becomes "a/b".
        val siteUrl = urlNormalizer.normalizeUrl(cleanBaseUrl)
        // Keeps only the language subtag of the tag, so "ja-JP" becomes "ja".
        val jp2Lang = Locale.forLanguageTag(languageProvider.getLanguageTag()).language
        // previewFiles holds one "jpg" for each entry in parseUrls, so three URLs give three
        // entries. The request is built once and reused by every attempt.
        val request =
            CvJwtApiService.StartMidaNixJobRequest(
                midaNix = "webInfoPrint",
                input = CvJwtApiService.Input(
                    language = jp2Lang,
                    srcPath = siteUrl,
                    previewFiles = List(parseUrls.size) { "jpg" },
                    midaNixSrcFiles = listOf("mhtml"),
                ),
                output = CvJwtApiService.Output(
                    printSettings = CvJwtApiService.PrintSettingItemList(
                        itemlist = listOf(
                            CvJwtApiService.PrintSettingItem("CvtMediaSizeWidth", printSettings.paperSize.widthMm),
                            CvJwtApiService.PrintSettingItem("CvtMediaSizeHeight", printSettings.paperSize.heightMm),
                            CvJwtApiService.PrintSettingItem("OutputColor", "Color"),
                            CvJwtApiService.PrintSettingItem("Orientation", "Portrait"),
                        ),
                    ),
                ),
            )

        // Up to four attempts; unexpected errors fall through to the next attempt
        repeat(4) {
            // The return inside repeat is a non-local return that exits the whole function. Any
            // HTTP response, success or error, therefore ends the loop on that attempt. Only
            // exceptions other than cancellation and StoreException lead to another attempt.
            // Non-2xx responses are not retried here: a 502 is handed back as RetryError(502), and
            // a 404 as ApiError(404).
            try {
                val apiService = ServiceFactory.createJwtService(accessToken, baseUrl)
                val apiResponse = apiService.startMidaNixJob(request)

                return if (apiResponse.isSuccessful) {
                    val body = apiResponse.body()
                    if (body != null) {
                        StartJobResult.Success(
                            jobId = body.midaNixJobId,
                            previewUrls = body.previewUrls,
                            valueConversionUrls = body.midaNixSrcUrls,
                        )
                    } else {
                        // A 2xx response with no body is treated as an API failure with no status
                        // code.
                        StartJobResult.Failure(StartJobResult.JobError.ApiError(httpResultCode = null))
                    }
                } else {
                    errorHandler.handle(apiResponse)
                    val code = apiResponse.code()
                    if (code in 500..599) {
                        StartJobResult.Failure(StartJobResult.JobError.RetryError(code))
                    } else {
                        StartJobResult.Failure(StartJobResult.JobError.ApiError(code))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that the Throwable catch below does not swallow cancellation and
                // retry.
                throw e
            } catch (e: StoreException) {
                return when (val error = e.error) {
                    is StoreError.IntegrityError -> StartJobResult.Failure(StartJobResult.JobError.StoreAttestationError)
                    is StoreError.NetworkError -> StartJobResult.Failure(StartJobResult.JobError.NetworkError(error.phase))
                    is StoreError.ApiError -> StartJobResult.Failure(StartJobResult.JobError.AttestationError(error.phase, error.code))
                    is StoreError.CryptoError, is StoreError.CertificateError -> StartJobResult.Failure(StartJobResult.JobError.AttestationError("client_credential", null))
                    is StoreError.UnexpectedError -> StartJobResult.Failure(StartJobResult.JobError.AttestationError(null, null))
                }
            } catch (_: Throwable) {
                // continue
            }
        }
        // Reached only when all four attempts threw unexpected exceptions.
        return StartJobResult.Failure(StartJobResult.JobError.NetworkError("startjob"))
    }

    /**
     * Property initializers run during construction, so these fields are set before any method can
     * use them, even though they are declared below.
     */
    private val languageProvider: LanguageProvider = DefaultLanguageProvider

    private val urlNormalizer: UrlNormalizer = UrlQueryStripper

    private val errorHandler = IxroNexErrorHandler()

    fun interface LanguageProvider {
        fun getLanguageTag(): String
    }

    private object DefaultLanguageProvider : LanguageProvider {
        override fun getLanguageTag(): String = Locale.getDefault().toLanguageTag().ifBlank { "en" }
    }

    fun interface UrlNormalizer {
        fun normalizeUrl(url: String): String
    }

    private object UrlQueryStripper : UrlNormalizer {
        override fun normalizeUrl(url: String): String {
            // The cut is made at the first '?', and everything after it is removed. A URL without
            // '?' is returned unchanged.
            val idx = url.indexOf('?')
            return if (idx >= 0) url.substring(0, idx) else url
        }
    }
}
