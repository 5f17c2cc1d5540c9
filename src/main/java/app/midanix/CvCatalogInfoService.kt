/*
 * Decides from the stored fetch date whether the CV catalog must be fetched again, and fetches it
 * for the current printer while reporting the outcome to analytics. shouldFetchCatalog asks the
 * repository for catalogs keyed by the printer's MAC address. getCvCatalogInfo sends the printer's
 * PDR ID, its MAC address and the app's language tag to the repository on the IO dispatcher. Each
 * outcome becomes a Bundle of string fields that is logged as one cv_catalog_fetch event, and then
 * the result is returned unchanged.
 */
package app.midanix

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import app.analytics.AnalyticsLogger
import alviren.CatalogFetchResult
import alviren.CvCatalog
import java.time.LocalDate
import java.util.Locale
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class CvCatalogInfoService (printer: IjCsPrinterExtension, cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl)
{
    public val ijCsPrinter: IjCsPrinterExtension = printer
    public val cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl = cvCatalogInfoRepository
    /**
     * These are the two singleton answers of shouldFetchCatalog; equality goes by type and each
     * hashCode is a fixed constant.
     */
    public interface CatalogFetchPolicy
    {
        public object FetchByExpirationDate : CatalogFetchPolicy
        {
            public override fun equals(other: Any?): Boolean
            {
                return this === other || other is FetchByExpirationDate
            }

            public override fun hashCode(): Int
            {
                return 1525905960
            }

            public override fun toString(): String
            {
                return "ShouldFetchByExpirationDate"
            }
        }
        public object NoFetchByExpirationDate : CatalogFetchPolicy
        {
            public override fun equals(other: Any?): Boolean
            {
                return this === other || other is NoFetchByExpirationDate
            }

            public override fun hashCode(): Int
            {
                return 532521633
            }

            public override fun toString(): String
            {
                return "ShouldNotFetchByExpirationDate"
            }
        }
    }
    public fun shouldFetchCatalog(): CatalogFetchPolicy
    {
        val gci: String = ijCsPrinter.getMacAddress()
        val catalog: List<CvCatalog>? = cvCatalogInfoRepository.fetchCatalogs(gci)
        // A null list leaves nothing to compare, so the method falls through to
        // FetchByExpirationDate.
        if (catalog != null)
        {
            // LocalDate.parse needs ISO yyyy-MM-dd text and throws otherwise; first() throws
            // NoSuchElementException on an empty list.
            val expirationDate: LocalDate = LocalDate.parse(catalog.first().cvFetchCatalogDate)
            val now: LocalDate = LocalDate.now()
            val nextFetchDate: LocalDate = expirationDate.plusDays(7)
            // The fetch is skipped only while today lies in the inclusive window from the stored
            // day D to D+7. For example, today at D, D+3 or D+7 gives NoFetch, while D+8, or a
            // stored D later than today, gives Fetch.
            if (!now.isAfter(nextFetchDate) && now >= expirationDate)
            {
                return CatalogFetchPolicy.NoFetchByExpirationDate
            }
        }
        return CatalogFetchPolicy.FetchByExpirationDate
    }
    public suspend fun getCvCatalogInfo(): CatalogFetchResult
    {
        val context: Context = MyApplication.getAppContext()
        // If reading the resources' configuration throws a NullPointerException, the JVM default
        // locale below is used instead.
        val configuration: Configuration? = try
        {
            context.getResources().getConfiguration()
        }
        catch (e: NullPointerException)
        {
            null
        }
        // Only the first configured locale is used, and its language tag, such as en-US, is sent
        // to the repository.
        val locale: java.util.Locale = if (configuration == null) Locale.getDefault() else configuration.getLocales().get(0)
        val languageTag: String = locale.toLanguageTag()
        val macAddress: String = ijCsPrinter.getMacAddress()
        val pdrID: String = ijCsPrinter.getPdrID()
        // Only the repository call runs on the IO dispatcher; the printer getters and the
        // analytics logging run on the caller's dispatcher.
        val result: CatalogFetchResult = withContext(Dispatchers.IO) {
            cvCatalogInfoRepository.fetchCvCatalogForSelectedPrinter(pdrID, languageTag, macAddress)
        }
        // Every matched branch writes result, and failures also write type, operation, detail and
        // code, where code is always none. A result of none of the listed kinds leaves the bundle
        // empty, but the event is still logged.
        val bundle: android.os.Bundle = Bundle()
        if (result is CatalogFetchResult.CatalogSuccess)
        {
            bundle.putString("result", "success")
        }
        else if (result is CatalogFetchResult.CatalogFailure)
        {
            bundle.putString("result", "failure")
            val operation: String? = result.phase
            bundle.putString("type", toCatalogType(operation))
            bundle.putString("operation", operation)
            // detail holds the HTTP result code as text, or none when that code is null.
            bundle.putString("detail", result.httpResultCode?.let { it.toString() } ?: "none")
            bundle.putString("code", "none")
        }
        else if (result is CatalogFetchResult.CatalogConnectionError)
        {
            bundle.putString("result", "failure")
            val operation: String? = result.phase
            bundle.putString("type", toCatalogType(operation))
            bundle.putString("operation", operation)
            bundle.putString("detail", "none")
            bundle.putString("code", "none")
        }
        else if (result is CatalogFetchResult.CatalogRetryError)
        {
            bundle.putString("result", "failure")
            // No phase is read here, so the operation is fixed to get_catalog and type resolves to
            // catalog.
            bundle.putString("type", toCatalogType("get_catalog"))
            bundle.putString("operation", "get_catalog")
            bundle.putString("detail",  ( result.httpResultCode.toString() ))
            bundle.putString("code", "none")
        }
        else if (result == CatalogFetchResult.CatalogStoreAttestationError)
        {
            bundle.putString("result", "failure")
            bundle.putString("type", toCatalogType("store_attestation"))
            bundle.putString("operation", "store_attestation")
            bundle.putString("detail", "none")
            bundle.putString("code", "none")
        }
        else if (result is CatalogFetchResult.CatalogAttestationError)
        {
            bundle.putString("result", "failure")
            val operation: String? = result.phase
            bundle.putString("type", toCatalogType(operation))
            // Only this branch replaces a null phase with none in the operation field.
            bundle.putString("operation", operation ?: "none")
            bundle.putString("detail", result.httpResultCode?.let { it.toString() } ?: "none")
            bundle.putString("code", "none")
        }
        AnalyticsLogger.logEvent("cv_catalog_fetch", bundle)
        return result
    }

    public companion object
    {
        // Maps a failure phase to the analytics type. icon_download stays icon_download, and any
        // other phase, including null, becomes catalog.
        public fun toCatalogType(phase: String?): String = when (phase)
        {
            "icon_download" -> "icon_download"
            else -> "catalog"
        }

    }
}
