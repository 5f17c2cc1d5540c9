/*
 * Drives a printer function menu: it records the user's CV and service consent, fetches the CV
 * catalog, and exposes the resulting menu item as screen state. Requests to the screen are
 * appended in order to the events list inside uiState through update, so appends made from
 * different coroutines are not lost. Menu item info starts from MidaNixInfoFactory at
 * construction, is replaced by refreshCvTools, and uiStateFlow maps it to MidaNixUiState with a
 * decoded icon. The consent path runs saveAgreementsAndRegister, which writes the agreements and
 * then calls sendAbpGetCvCatalog. The menu-open path runs launchUpdates, which calls
 * onPrinterFunctionMenuOpened at most once per instance.
 */
package app.viewmodel2

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.analytics.AnalyticsLogger
import app.consent.ConsentPrefs
import app.consent.PrefsStoreOne
import app.cpc2.PrinterStatusHolder
import app.midanix.CvCatalogInfoService
import app.midanix.CvCatalogInfoService.CatalogFetchPolicy
import app.lordatro.MidaNixPreferences
import app.prefs.AgreementSettings
import app.printer.menu.MidaNixUiState
import arc.network.ArcSystemUtils
import alviren.CatalogFetchResult
import alviren.MidaNixInfoFactory
import alviren.IsAgreed
import alviren.NotAgreedCv
import alviren.NotAgreedService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import printer.Printer
import printer.registration.PrinterRegistrar

/**
 * Dependencies are injected by Hilt; preferences and agreementPreferences are also kept as public
 * properties so the factory calls below can reuse them.
 */
@HiltViewModel
class PrinterFunctionViewModel @Inject constructor(
    val printerManagerService: PrinterRegistrar,
    val renneRiaRepository: CpcPrinterRepository,
    val midaNixRepository: CvCatalogInfoRepositoryImpl,
    val cvCatalogService: MidaNixPreferences,
    prefsStore: PrefsStoreOne,
    preferences: AgreementSettings,
    agreementPreferences: ConsentPrefs
) : ViewModel() {

    /**
     * Void LiveData carries no payload; observers react only to the fact that a value was set.
     */
    public val cpcCancelEvent = MutableLiveData<Void>()
    public val cpcStatusEvent = MutableLiveData<Void>()
    /**
     * Same object as cpcStatusEvent, so anything posted to cpcStatusEvent reaches finishEvent
     * observers too.
     */
    val finishEvent: LiveData<Void> = cpcStatusEvent

    val cpcLocalSource = RenneRiaTokenManager(MyApplication.getAppContext()) // アプリ内のCPCストレージの読み書きを担当するデータソース
    val preferences: AgreementSettings = preferences
    val agreementPreferences: ConsentPrefs = agreementPreferences

    /**
     * One-shot requests to the screen. Within this class only the progress, catalog-finished,
     * catalog-error and agreement-finished events are raised.
     */
    sealed class UiEvent {
        // エラーダイアログ
        data object ShowPpParseErrorDialog : UiEvent()
        data object ShowPpDownloadErrorDialog : UiEvent()

        // 進捗表示
        data object ShowProgressDialog : UiEvent()
        /**
         * Always appended after a ShowProgressDialog from the same call, so the screen can pair
         * them.
         */
        data object DismissProgressDialog : UiEvent()

        // 画面遷移
        data object OpenAbpActivityForPPUpdate : UiEvent()
        data object OpenAbpActivityForNotPPUpdate : UiEvent()

        // CV利用同意とCvCatalogの取得
        data object ShowCvServiceAgreement : UiEvent()
        data object FinishCvServiceAgreementFlow : UiEvent()
        data object FinishGetCvCatalog : UiEvent()

        data object ShowGetCvCatalogErrorDialog : UiEvent()

        data object ShowRenneRiaFetchErrorDialog : UiEvent()

        data object ShowRefreshTokenFetchErrorDialog : UiEvent()
        data object ShowAccessTokenUpdateErrorDialog : UiEvent()

        // CPC登録用のurlを開く
        data class OpenRenneRiaLoginPage(val url: String) : UiEvent()

        data object OpenAboutMidaNixPage : UiEvent()

        data object OpenAboutWebInfoPrintPage : UiEvent()

        data object FinishCpcRegistrationStatusUpdate : UiEvent()
        data object FinishCpcRegistrationCancel : UiEvent()

        // CPC登録の解除
        data object ShowCpcCancelFailureDialog : UiEvent()
        /**
         * Carries the address to show in the dialog, like OpenRenneRiaLoginPage.
         */
        data class ShowReLoginRenneRiaDialog(val url: String) : UiEvent()
        data object ShowCpcPrinterListRequestErrorDialog : UiEvent()

    }

    /**
     * Events are held in the order they were appended. cpcInfoState defaults to Idle and is not
     * changed anywhere in this class.
     */
    data class UiState(
        val events: List<UiEvent> = emptyList(),
        val cpcInfoState: PrinterStatusHolder.PrinterStatus = PrinterStatusHolder.PrinterStatus.Idle,

        )

    val mutableUiState = MutableStateFlow(UiState())
    /**
     * Same object as mutableUiState, typed as mutable, so collectors can also write through it.
     */
    val uiState: MutableStateFlow<UiState> = mutableUiState

    /**
     * Built once at construction. The value may be null, which the mapping below treats as
     * Unavailable.
     */
    val cpcInfoState = MutableStateFlow(
        MidaNixInfoFactory.buildMidaNixInfo(
            printerManagerService,
            midaNixRepository,
            cvCatalogService,
            preferences,
            agreementPreferences
        )
    )

    /**
     * WhileSubscribed(5000) keeps the mapping running for 5 seconds after the last collector
     * leaves, so a brief resubscribe does not restart it. Unavailable is shown until the first
     * value has been mapped.
     */
    val uiStateFlow: StateFlow<MidaNixUiState> = cpcInfoState
        // CvTool情報を画面用の状態に変換する
        .map { cpcInfo ->
            val icon = cpcInfo?.iconPath?.let { BitmapFactory.decodeFile(it) }
            // Unavailable also covers a readable item with a missing icon. For example, an
            // iconPath whose file is absent makes decodeFile return null, so the name and
            // description are dropped.
            if (cpcInfo == null || icon == null) MidaNixUiState.Unavailable else MidaNixUiState.Content(
                icon,
                cpcInfo.midaNixName,
                cpcInfo.description,
                cpcInfo.checked
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = MidaNixUiState.Unavailable
        )

    /**
     * CVの利用同意と各同意状況を保存し、CvCatalogの取得を開始する。
     */
    fun saveAgreementsAndRegister(extension : IjCsPrinterExtension, finishAgreement : Boolean) {
        // Per-printer CV consent lives in the "cv_agreement_preference" store, keyed by the
        // printer's MAC address. onPrinterFunctionMenuOpened reads the same store.
        val cvAgreementRepository = ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")

        // CVの利用同意を同意済みとして保存する
        cvAgreementRepository.setAgreement(extension!!.getMacAddress(), true)

        // run only scopes the local values; the block returns nothing that is used.
        run {
            val wpsAgreeVersion = preferences.privacyPolicyVersion
            // The service agreement is stored as 1. Analysis and marketing agreements are
            // rewritten with their current values, and the policy version is written back as read.
            val wpsAgreementState = 1
            val analysisAgreement: AgreementState =
                preferences.analysisAgreement
            val marketingAgreement: AgreementState =
                preferences.marketingAgreement
            // putInt takes the value first and the key second.
            preferences.putInt(wpsAgreeVersion, "key_privacy_policy_version")
            preferences.putInt(wpsAgreementState, "key_service_agreement")
            preferences.putInt(
                analysisAgreement.value,
                "key_analysis_agreement"
            )
            preferences.putInt(
                marketingAgreement.value,
                "key_marketing_agreement"
            )
            // PreferencesからAgreementManagerへ同意情報を設定
            AgreementManager.applyPreferences(preferences)
        }

        // Called only after every agreement value is written and applied. It returns at once
        // because the fetch runs in a coroutine, and finishAgreement is forwarded so the finish
        // event is appended only after the fetch completes.
        sendAbpGetCvCatalog(extension, finishAgreement)

    }


    /**
     * Checks the privacy policy and the printer's consent before the agreements are saved; the
     * outcome comes back through MidaNixListener as UI events.
     */
    fun sendWhenExecution(extension: IjCsPrinterExtension, finishAgreement: Boolean) {
        // The progress event is appended before the continuation starts, so the screen asks for
        // the dialog first.
        mutableUiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }
        // finishAgreement goes to the listener, which receives the continuation's outcome for this
        // view model and printer.
        CvServiceAgreeDialogContinuation(extension, this, MidaNixListener(this, extension, finishAgreement)).run()
    }

    /**
     *
     * @param errorType 送信する結果の種別
     */
    fun reportCpcUnregister(extension : IjCsPrinterExtension, errorType: String) {
        // The event is logged as "cpc_unregister" with the model name under "printer_name" and
        // errorType under "result".
        val paramsLog = Bundle()
        paramsLog.putString("printer_name", extension!!.getModelName())
        paramsLog.putString("result", errorType)
        AnalyticsLogger.logEvent("cpc_unregister", paramsLog)

    }

    /**
     * Called by sendAbpGetCvCatalog as its last step when finishAgreement is true, after
     * refreshCvTools.
     */
    fun onCvServiceAgreementFinished() {
        // 同意フローの終了イベントを追加する
        mutableUiState.update { currentState ->

            val newEvents =
                currentState.events + UiEvent.FinishCvServiceAgreementFlow
            currentState.copy(events = newEvents)
        }
    }

    /**
     * PrinterFunctionMenuが開かれた時に実行される処理。
     * 同意状態を確認し、CvCatalogの取得が必要であれば実行する。
     * 戻り値 : 取得処理を開始した場合はtrue
     */
    fun onPrinterFunctionMenuOpened(): Boolean {

        // When ArcSystemUtils.hasArcFeature reports the feature, all consent and catalog checks
        // are skipped.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            return false
        }

        val checkPrinter = printerManagerService.getSelectedPrinter()

        // Only an IjCsPrinterExtension selection is checked. Any other printer, or none, falls
        // through to the final false.
        if (checkPrinter is IjCsPrinterExtension) {
            val cvAgreementRepository = ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")

            // The block yields one of three states; return@run leaves it early with NotAgreedCv.
            val agreementState = run {
                // A logged-in printer has its consent stored as true and then goes on to the
                // service check.
                val printerAgreement = renneRiaRepository.getPrinterDetails(checkPrinter.getMacAddress())
                when {
                    (printerAgreement != null && printerAgreement.isLoggedIn) -> {
                        // ログイン済みのプリンタはCV同意済みとして保存する
                        cvAgreementRepository.setAgreement(checkPrinter.getMacAddress(), true)
                    }
                    // This branch applies only when the printer is not logged in; stored consent
                    // that is already true leads on to the service check.
                    !cvAgreementRepository.getAgreement(checkPrinter.getMacAddress()) -> {
                        return@run NotAgreedCv
                    }
                }
                // Example: a logged-in printer with service AGREE gives IsAgreed. A printer that
                // is not logged in and has no stored consent gives NotAgreedCv, whatever the
                // service agreement is.
                if (AgreementManager.serviceAgreement !== AgreementState.AGREE) {
                    NotAgreedService
                } else {
                    IsAgreed
                }
            }

            // Either missing consent ends the check without fetching.
            when (agreementState) {
                NotAgreedService,
                NotAgreedCv -> {
                    return false
                }

                IsAgreed -> {

                    // CatalogFetchPolicy = FetchByExpirationDate の場合にだけ取得処理を開始する
                    val cvCatalogServiceInstance =
                        CvCatalogInfoService(checkPrinter, midaNixRepository)
                    // Only the FetchByExpirationDate policy starts a fetch; any other policy
                    // returns false.
                    if (cvCatalogServiceInstance.shouldFetchCatalog() == CatalogFetchPolicy.FetchByExpirationDate) {
                        mutableUiState.update {
                            it.copy(events = it.events + UiEvent.ShowProgressDialog)
                        }
                        // The fetch result is not inspected here; both events are appended after
                        // any outcome.
                        viewModelScope.launch {
                            cvCatalogServiceInstance.getCvCatalogInfo()

                            // Two separate updates keep the order: dismiss first, then
                            // FinishGetCvCatalog.
                            mutableUiState.update {
                                it.copy(events = it.events + UiEvent.DismissProgressDialog)
                            }
                            mutableUiState.update {
                                it.copy(events = it.events + UiEvent.FinishGetCvCatalog)
                            }
                        }
                        // true means the fetch was started, not that it has finished.
                        return true
                    } else {
                        return false
                    }
                }

            }
        }
        return false
    }

    /**
     * CvCatalogを取得し、CvTool情報を再構築する。
     * 開始時にプログレス表示、終了時に非表示のイベントを追加する。
     */
    fun sendAbpGetCvCatalog(printer: IjCsPrinterExtension, finishAgreement: Boolean) {
        // The progress request is appended before anything else, including the consent write.
        mutableUiState.update {
            it.copy(events = it.events + UiEvent.ShowProgressDialog)
        }

        // Writing the consent here also covers direct calls that do not go through
        // saveAgreementsAndRegister.
        val cvAgreementRepository = ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")
        // CVの利用同意を同意済みにする
        cvAgreementRepository.setAgreement(printer!!.getMacAddress(), true)

        val cvCatalogServiceInstance =
            CvCatalogInfoService(printer, midaNixRepository)

        viewModelScope.launch {
            // This suspends inside viewModelScope, so the work is dropped if the view model is
            // cleared.
            val resultSuccess = cvCatalogServiceInstance.getCvCatalogInfo()
            // The when lists every CatalogFetchResult; CatalogStoreAttestationError is matched as
            // a single object, not by type.
            when (resultSuccess) {
                is CatalogFetchResult.CatalogSuccess -> {
                    // 再構築
                    MidaNixInfoFactory.buildMidaNixInfo(
                        printerManagerService,
                        midaNixRepository,
                        cvCatalogService,
                        preferences,
                        cvAgreementRepository
                    )

                    // The info built just above is not stored; cpcInfoState is set later by
                    // refreshCvTools.
                    mutableUiState.update {
                        it.copy(events = it.events + UiEvent.DismissProgressDialog)
                    }
                }

                is CatalogFetchResult.CatalogConnectionError,
                is CatalogFetchResult.CatalogFailure,
                is CatalogFetchResult.CatalogRetryError,
                CatalogFetchResult.CatalogStoreAttestationError,
                is CatalogFetchResult.CatalogAttestationError -> {
                    // Failures also rebuild the info before the dialog events are appended.
                    MidaNixInfoFactory.buildMidaNixInfo(
                        printerManagerService,
                        midaNixRepository,
                        cvCatalogService,
                        preferences,
                        cvAgreementRepository
                    )
                    // プログレスを消してエラーダイアログを表示する
                    mutableUiState.update {
                        // Both events go in with one update, so observers see them together and in
                        // this order.
                        it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowGetCvCatalogErrorDialog)
                    }
                }
            }

            // 取得後のCvTool情報を反映する
            refreshCvTools()

            // 同意フローから呼ばれた場合は終了イベントを発行する
            if (finishAgreement) {
                // The finish event comes last, after the refreshed info has been published.
                onCvServiceAgreementFinished()
            }
        }


    }

    /** Addresses to open in the browser; the screen collects them while it is started. */
    val uiEvents = MutableSharedFlow<Uri>(extraBufferCapacity = 1)

    /** Receives the printer whenever refreshPrinter has stored newer information of it. */
    val infoChanged = MutableLiveData<Printer>()

    @Volatile
    private var refreshing = false
    /**
     * Not volatile; launchUpdates reads and writes it only on its own calling thread.
     */
    private var updatesLaunched = false

    fun isRefreshing() = refreshing

    /** Stores the information read from printer as the selected printer's, then tells infoChanged. */
    fun refreshPrinter(printer: Printer) {
        // Set before launching so that isRefreshing reports true at once.
        refreshing = true
        viewModelScope.launch(Dispatchers.IO) {
            // finally clears the flag even if savePrinter throws; infoChanged is posted only when
            // the save returns.
            try {
                printerManagerService.savePrinter(printer)
                // postValue is used because this runs off the main thread. Several posts made
                // before the main thread runs may arrive as only the last one.
                infoChanged.postValue(printer)
            } finally {
                refreshing = false
            }
        }
    }

    /** The first time the menu is built, checks whether the CV catalog has to be fetched. */
    fun launchUpdates() {
        // After the first call this is a no-op for the life of the view model, and the Boolean
        // from onPrinterFunctionMenuOpened is ignored.
        if (updatesLaunched) return
        updatesLaunched = true
        onPrinterFunctionMenuOpened()
    }

    /** Hands printer to the ink status area, which loads its status page. */
    fun sendInkStatus(printer: Printer, target: MutableLiveData<Any>) {
        // postValue lets this be called from any thread.
        target.postValue(printer)
    }

    /**
     * StateFlow emits only when the new value differs from the old one; when it does, uiStateFlow
     * maps it and decodes the icon again.
     */
    fun refreshCvTools() {
        cpcInfoState.value = MidaNixInfoFactory.buildMidaNixInfo(
            printerManagerService,
            midaNixRepository,
            cvCatalogService,
            preferences,
            agreementPreferences
        )
    }

    /**
     * Plain holder of a menu item's name, description, checked flag and optional icon file path.
     */
    data class MidaNix(
        val midaNixName: String,
        val description: String,
        val checked: Boolean,
        val iconPath: String?
    )

}
