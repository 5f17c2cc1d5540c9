/*
 * Looks up the catalog entry with id webInfoPrint for the printer's MAC address. Its name is
 * exposed as a URL and its description as a label, with empty strings turned into null.
 */
package alviren

import app.lordatro.MidaNixPreferences
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class WebInfoProvider(
    val printer: IjCsPrinterExtension,
    val cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl,
    val midaNixUserSettingRepository: MidaNixPreferences,
) {
    fun getWebInfoUrl(): String? {
        val printerMacAddress = printer.macAddress
        return cvCatalogInfoRepository.fetchCatalogs(printerMacAddress)?.find { it.id == "webInfoPrint" }?.name?.ifEmpty { null }
    }

    /**
     * Calls fetchCatalogs again rather than reusing the result from getWebInfoUrl.
     */
    fun getWebInfoLabel(): String? {
        val printerMacAddress = printer.macAddress
        return cvCatalogInfoRepository.fetchCatalogs(printerMacAddress)?.find { it.id == "webInfoPrint" }?.description?.ifEmpty { null }
    }
}
