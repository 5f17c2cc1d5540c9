/*
 * Builds a PrinterFunctionViewModel.MidaNix for the selected printer, or returns null. Two consent
 * checks run before any catalog fetch: the per-printer agreement for the printer's MAC address,
 * then the global service agreement, which must be AGREE. The webInfoPrint catalog entry then
 * supplies the name and description, and the user setting gives the checked flag.
 */
package alviren

import app.agreement.AgreementState
import app.consent.ConsentPrefs
import app.lordatro.MidaNixPreferences
import app.prefs.AgreementSettings
import app.viewmodel2.PrinterFunctionViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import printer.registration.PrinterRegistrar

/**
 * PrinterFunctionViewModel.CvToolのオブジェクトを作成するファクトリークラス。
 *
 */
internal object MidaNixInfoFactory {

    internal fun buildMidaNixInfo(
        printerManagerApplicationService: PrinterRegistrar,
        cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl,
        midaNixUserSettingRepository: MidaNixPreferences,
        abpSettingPreferences: AgreementSettings,
        cvAgreementPreferences: ConsentPrefs
    ): PrinterFunctionViewModel.MidaNix? {
        // Throws NullPointerException when no printer is selected, so callers must make sure one
        // is selected first.
        val printer = printerManagerApplicationService.getSelectedPrinter()!!
        val macAddress = printer.macAddress

        val agree = cvAgreementPreferences.getAgreement(macAddress)
        if (!agree) {
            return null
        }

        val status = abpSettingPreferences.serviceAgreement
        if (status != AgreementState.AGREE) {
            return null
        }

        val macAddress1 = printer.macAddress
        val catalogs = cvCatalogInfoRepository.fetchCatalogs(macAddress1)
        // A failed fetch (null) yields null, and so does an empty list or one without
        // webInfoPrint, through the checks below.
        catalogs?:return null
        val versionId = catalogs.find { it.id == "webInfoPrint" }?.name
        val description = catalogs.find { it.id == "webInfoPrint" }?.description
        val id = catalogs.find { it.id == "webInfoPrint" }?.id

        if (versionId == null || description == null || id == null) {
            return null
        } else {
            val iconFile = cvCatalogInfoRepository.getIconFile(id)
            // A missing icon file gives a null iconPath instead of failing the build.
            val iconPath = if (iconFile.exists()) {
                iconFile.absolutePath
            } else {
                null
            }
            val isEnabled = midaNixUserSettingRepository.isEnabled(printer.macAddress, id)
            val info = PrinterFunctionViewModel.MidaNix(
                midaNixName = versionId,
                description = description,
                iconPath = iconPath,
                checked = isEnabled
            )
            return info
        }
    }
}
