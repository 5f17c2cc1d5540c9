package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.lordatro.MidaNixPreferences
import app.consent.ConsentPrefs
import app.consent.PrefsStoreOne
import app.prefs.AgreementSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import printer.registration.PrinterRegistrar

// ViewModelProvider.Factory - 7개 의존성을 받아 PrinterFunctionViewModel 생성
class ViewerViewModelFactory(
    private val cpcRepository: PrinterRegistrar,
    private val cpcSession: CpcPrinterRepository,
    private val midaNixRepository: CvCatalogInfoRepositoryImpl,
    private val deviceRepository: MidaNixPreferences,
    private val printerRepository: PrefsStoreOne,
    private val attestationRepository: AgreementSettings,
    private val settingsRepository: ConsentPrefs
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a PrinterFunctionViewModel is always built. The cast to T is
     * unchecked, so a request for another class fails only where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return PrinterFunctionViewModel(
            printerManagerService = cpcRepository, renneRiaRepository = cpcSession, midaNixRepository = midaNixRepository,
            cvCatalogService = deviceRepository, prefsStore = printerRepository, preferences = attestationRepository,
            agreementPreferences = settingsRepository
        ) as T
    }
}
