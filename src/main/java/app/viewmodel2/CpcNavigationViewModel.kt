/*
 * ViewModel for a printer ID-registration screen. It reads the selected printer once from a
 * settings use case and exposes a UiState StateFlow. Button handlers add one-shot UiEvents to the
 * state's events list or set dialogState, and the UI clears each handled event with removeEvent.
 * onStartRenneRiaClick fetches a start-page URL in viewModelScope and passes it the loginRequested
 * flag last set by startRenneRiaLogin. startRenneRiaLogin writes agreement preferences and starts
 * a background send task whose callback updates the same state, while analytics bundles combine
 * printer fields with a label derived from entryPoint.
 */
package app.viewmodel2

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.agreement.CapabilityFetcher
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.SendWhenExecutionTask
import app.analytics.AnalyticsLogger
import app.renneria.cpc.AnalyticsUrlConfig
import app.cpc.NavigationTarget
import app.cpc2.AccessTokenHolder
import app.cpc2.TransitionDestination
import app.cpc2.UrlResult
import app.di2.SettingsComponent
import app.media.PrinterNameUtil
import app.prefs.AgreementSettings
import app.printer.notify.ServerUrls
import app.printsettings.PrintDevice
import app.webarchive.BackgroundTaskRunner
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ID連携画面のViewModel
 */
class CpcNavigationViewModel(
    private val context: Context,
    internal val entryPoint: AccessTokenHolder
) : ViewModel() {

    /**
     * ログイン要求状態
     */
    private var loginRequested: Boolean = false

    /**
     * UI State
     */
    internal val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())

    /**
     * UI State
     */
    val uiStateFlow: StateFlow<UiState> = _uiState

    /**
     * プリンタデータアクセスクラス
     */
    private val renneRiaRepository = CpcPrinterRepository(
        RenneRiaTokenManager(context),
    )

    /**
     * プリンタ管理クラス
     */
    internal val printerManagerService = SettingsComponent.create(
        context,
    ).buildUseCase()

    /**
     * 現在接続しているプリンタ情報
     */
    internal val printer = printerManagerService.getSelectedPrinter()

    /**
     * ABP設定保存クラス
     */
    private val abpSettingPreferences = AgreementSettings(context)

    /**
     * PRSトークンを受信したかどうかのフラグ
     */
    internal var prsTokenReceived = false

    /**
     * ViewModel のファクトリ
     */
    class ViewModelFactory(
        private val context: Context,
        private val entryPoint: AccessTokenHolder,
    ) : ViewModelProvider.Factory {

        /**
         * The cast to T is unchecked; it relies on isAssignableFrom having just confirmed that the
         * requested class is CpcNavigationViewModel or one of its supertypes.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The check passes when modelClass is this class or a supertype such as ViewModel,
            // because it asks whether the requested class can hold a CpcNavigationViewModel.
            if (modelClass.isAssignableFrom(CpcNavigationViewModel::class.java)) {
                // Each call builds a new instance from the factory's context and entryPoint;
                // ViewModelProvider then keeps that instance for its owner.
                return CpcNavigationViewModel(
                    context,
                    entryPoint,
                ) as T
            }
            // Any class unrelated to CpcNavigationViewModel requested through this factory ends
            // here.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * 画面特殊遷移ダイアログ状態
     */
    sealed class DialogState {

        /**
         * 非表示
         */
        data object Hide : DialogState()

        /**
         * PRSトークン取得・PRS 取得エラー
         */
        data object GetRenneRiaPageUrlFailure : DialogState()

        /**
         * 外部ブラウザ遷移完了ダイアログ
         */
        data object Navigated : DialogState()

        /**
         * 外部ブラウザ遷移完了ダイアログ (ChromeOS 版)
         */
        data object NavigatedChromeOS : DialogState()

        /**
         * ChromeOS 専用：キャンセル確認ダイアログ
         */
        data object CancelConfirmChromeOS : DialogState()

        /**
         * ABPファイルダウンロード失敗
         */
        data object AbpDownloadFailure : DialogState()

        /**
         * ABPファイルパース失敗
         */
        data object AbpParseFailure : DialogState()

        /**
         * ABP送信失敗
         */
        data object AbpSendFailure : DialogState()
    }

    /**
     * 画面一回限り表示処理
     */
    sealed class UiEvent {

        /**
         * サービスメニュー画面遷移
         *
         */
        data object OpenServiceNavigation : UiEvent()

        /**
         * プリンタトップ画面遷移
         *
         */
        data object GoApplicationTop : UiEvent()

        /**
         * IDサインインURL取得成功
         *
         * @property url URL
         */
        data class GetRenneRiaPageUrlSuccess(val url: String) : UiEvent()

        /**
         * ABP 画面遷移要求 (未更新)
         */
        data object OpenAbpActivityForNotPPUpdate : UiEvent()

        /**
         * ABP 画面遷移要求 (更新)
         */
        data object OpenAbpActivityForPPUpdate : UiEvent()

        /**
         * ABP 送信成功
         */
        data object AbpSendSuccess : UiEvent()
    }

    /**
     * UIステート
     *
     * @property events 一回限り表示処理
     * @property gettingPrs PRS取得中
     * @property gettingAbp ID登録（ABP）取得中 or 送信中
     * @property dialogState ダイアログ表示状態
     */
    data class UiState(
        val events: List<UiEvent> = emptyList(),
        val gettingPrs: Boolean = false,
        val gettingAbp: Boolean = false,
        val dialogState: DialogState = DialogState.Hide,
    )

    /**
     * 一回限り表示処理の削除コールバック
     *
     * @param event 削除する項目
     */
    fun removeEvent(event: UiEvent) {
        /**
         * Every entry equal to event is removed. Because GetRenneRiaPageUrlSuccess is a data class,
         * two queued entries with the same url are both removed by one call.
         */
        _uiState.update {
            // filter builds a new list, so observers see a changed state; removing an event that
            // is not queued yields an equal list, and StateFlow does not emit values equal to the
            // current one.
            it.copy(events = it.events.filter { e -> e != event })
        }
    }

    /**
     * アナリティクスバンドル生成
     *
     * @param printer プリンタ
     */
    internal fun buildAnalyticsBundle(printer: IjCsPrinterExtension): Bundle =
        Bundle().apply {
            // These two printer fields go into every bundle built here, and callers add their own
            // keys on top with apply.
            putString("printer_name", printer.modelName)
            putString("pdr", printer.pdrID)
            // entryPoint is mapped to a fixed source label; for example, both CV_TOOL_ON_VIEWER
            // and CV_TOOL_PRINT_START become "cv_tool", and entry points without a case fall to
            // the else branch.
            val from = when (entryPoint) {
                AccessTokenHolder.CV_TOOL_ON_VIEWER,
                AccessTokenHolder.CV_TOOL_PRINT_START ->
                    "cv_tool"
                AccessTokenHolder.SETUP -> "setup"
                AccessTokenHolder.CEL_SERVICE_NAVIGATION -> "cel_service_navigation"
                AccessTokenHolder.CLOUD -> "cloud"
                AccessTokenHolder.PRINTER_DETAIL -> "printer_detail"
                AccessTokenHolder.AFTER_PERIOD -> "after_period"
                AccessTokenHolder.CHAT_UI -> "chat_ui"
                AccessTokenHolder.ENHANCED_SCAN -> "enhanced_scan"
                else -> ""
            }
            putString("from", from)
        }

    /**
     * ID登録-あとでボタン押下時に呼ばれる
     *
     */
    fun onAskMeLaterClick() {
        // The check also catches a null printer, because !is is true for null; such printers skip
        // analytics and only queue GoApplicationTop.
        if (printer !is IjCsPrinterExtension) {
            // 前画面に戻すだけにする
            _uiState.update {
                it.copy(
                    events = it.events + UiEvent.GoApplicationTop
                )
            }
            return
        }

        // The tap is logged before the entry-point check, so it is recorded for every entry point
        // once the printer type matches.
        AnalyticsLogger.logEvent(
            "cpc_ask_me_later_button_tap",
            buildAnalyticsBundle(printer),
        )

        // Only the SETUP entry point goes on to look up printer details; all others return to top
        // right away.
        if (entryPoint != AccessTokenHolder.SETUP) {
            // セットアップ以外はトップへ戻す
            _uiState.update {
                it.copy(
                    events = it.events + UiEvent.GoApplicationTop
                )
            }
            return
        }

        // 各種初期化
        val preferences = abpSettingPreferences
        // These locals copy the properties after the type check, so the local printer stays typed
        // as IjCsPrinterExtension for the rest of the method.
        val printerManagerService = printerManagerService
        val printer = printer

        // 画面遷移パターン決定
        val printerDetails = renneRiaRepository.getPrinterDetails(printer.macAddress)
        // getPrinterDetails is looked up by MAC address; when it returns null, the user is sent to
        // the application top.
        val navTarget = if (printerDetails == null) {
            NavigationTarget.ApplicationTop
        } else {
            // Web ページ遷移はサービス利用に同意済みの場合のみ
            val destination = when (printerDetails.transition) {
                // WEBPAGE is kept only when serviceAgreement is AGREE; for example, WEBPAGE with
                // any other agreement state becomes APPLICATION_TOP.
                TransitionDestination.WEBPAGE ->
                    if (preferences.serviceAgreement == AgreementState.AGREE) {
                        TransitionDestination.WEBPAGE
                    } else {
                        TransitionDestination.APPLICATION_TOP
                    }

                else -> printerDetails.transition
            }
            // Only a WEBPAGE destination maps to ServiceNavigation; every other transition value
            // leads to ApplicationTop.
            when (destination) {
                TransitionDestination.WEBPAGE -> NavigationTarget.ServiceNavigation
                else -> NavigationTarget.ApplicationTop
            }
        }

        // 画面遷移
        when (navTarget) {
            // The printer's registration status is set to 0 before it is passed to connect, so
            // connect receives the updated printer before the navigation event is queued.
            NavigationTarget.ServiceNavigation -> {
                if (printer is IjCsPrinterExtension) {
                    printer.setNavigateToRenneRiaRegistrationStatus(0)
                    printerManagerService.connect(printer)
                }

                // The event is added and gettingPrs is cleared in one update, so observers never
                // see the new event while the flag is still set.
                _uiState.update {
                    it.copy(
                        events = it.events + UiEvent.OpenServiceNavigation,
                        gettingPrs = false,
                    )
                }
            }

            NavigationTarget.ApplicationTop -> {
                _uiState.update {
                    it.copy(
                        events = it.events + UiEvent.GoApplicationTop,
                        gettingPrs = false,
                    )
                }
            }
        }
    }

    /**
     * ID登録開始ボタン押下時に呼ばれる
     */
    fun onStartRenneRiaClick() {
        // Precondition: printer must be a PrintDevice. Any other value, null included, throws
        // before the coroutine starts and before gettingPrs is raised.
        if (printer !is PrintDevice) {
            throw Exception()
        }

        // This coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        // loginRequested here holds the value set by the last startRenneRiaLogin call, or false if
        // that was never called.
        viewModelScope.launch {
            // PRS処理中区対策
            _uiState.update {
                it.copy(
                    gettingPrs = true,
                    dialogState = DialogState.Hide,
                )
            }

            // The printer, the current loginRequested flag and entryPoint are passed on; the
            // result is one of the three UrlResult cases handled below.
            val useCaseFlow = renneRiaRepository.fetchStartPageUrl(
                printer,
                loginRequested,
                entryPoint,
            )
            when (useCaseFlow) {
                is UrlResult.GetPrsFailure -> {
                    // Both failure cases log different detail strings but clear both progress
                    // flags and show the same dialog.
                    logRegistrationFailure("get_prs_error")
                    _uiState.update {
                        it.copy(
                            gettingPrs = false,
                            gettingAbp = false,
                            dialogState = DialogState.GetRenneRiaPageUrlFailure,
                        )
                    }
                }
                is UrlResult.GetTokenFailure -> {
                    logRegistrationFailure("get_prs_token_error")
                    _uiState.update {
                        it.copy(
                            gettingPrs = false,
                            gettingAbp = false,
                            dialogState = DialogState.GetRenneRiaPageUrlFailure,
                        )
                    }
                }
                is UrlResult.Success -> {
                    // The URL is delivered as a one-shot event; it stays queued until the UI calls
                    // removeEvent with an equal event.
                    _uiState.update {
                        it.copy(
                            events = it.events + UiEvent.GetRenneRiaPageUrlSuccess(useCaseFlow.url),
                            gettingPrs = false,
                        )
                    }
                    // The flag is set only after the success event is queued; nothing in this
                    // class sets it back to false.
                    prsTokenReceived = true
                }
                // when文で全ケースを網羅してるため、ここに来ることはない
            }
        }
    }

    /**
     * ID登録（ABP）を開始する
     *
     * @param isLogin ログインの場合 true
     */
    fun startRenneRiaLogin(isLogin: Boolean) {
        // ID登録（ABP）開始
        loginRequested = isLogin
        // loginRequested is assigned before this check, so even when this throws, the next
        // onStartRenneRiaClick sees the new value.
        if (printer !is IjCsPrinterExtension) {
            throw Exception()
        }

        // The bundle from buildAnalyticsBundle gains a "type" key of "login" or "start", taken
        // from the flag just assigned.
        val cpcLoginBundle = buildAnalyticsBundle(printer).apply {
            putString(
                "type",
                if (loginRequested) {
                    "login"
                } else {
                    "start"
                },
            )
        }
        AnalyticsLogger.logEvent(
            "renneria_start_login_button_tap",
            cpcLoginBundle,
        )

        // 同意処理の結果通知
        val callback = object : CapabilityFetcher {
            // onServiceAgreed leaves gettingAbp unchanged.
            override fun onServiceAgreed() {
                // 不要
            }

            // Both this callback and onAgreementNotSent open the agreement screen; they differ
            // only in which event tells the UI whether the policy was updated.
            override fun onPolicyUpdated() {
                // update applies its change with compareAndSet and retries on conflict, so
                // appending to events does not lose concurrent changes whichever thread the task
                // calls back on.
                _uiState.update {
                    it.copy(
                        events = it.events + UiEvent.OpenAbpActivityForPPUpdate,
                        gettingAbp = false,
                    )
                }
            }

            override fun onAgreementNotSent() {
                _uiState.update {
                    it.copy(
                        events = it.events + UiEvent.OpenAbpActivityForNotPPUpdate,
                        gettingAbp = false,
                    )
                }
            }

            // The download error and the parse error log the same detail string; only the dialog
            // shown differs.
            override fun onVersionCheckFailed() {
                // ダウンロードエラー
                logRegistrationFailure("get_privacy_policy_error")
                _uiState.update {
                    it.copy(
                        gettingAbp = false,
                        dialogState = DialogState.AbpDownloadFailure,
                    )
                }
            }

            override fun onVersionCheckParseFailed() {
                // パースエラー
                logRegistrationFailure("get_privacy_policy_error")
                _uiState.update {
                    it.copy(
                        gettingAbp = false,
                        dialogState = DialogState.AbpParseFailure,
                    )
                }
            }

            // Success adds an event instead of setting a dialog, so the UI reacts once and then
            // removes it.
            override fun onAgreementSent() {
                // ABP送信成功
                _uiState.update {
                    it.copy(
                        events = it.events + UiEvent.AbpSendSuccess,
                        gettingAbp = false,
                    )
                }
            }

            // A send failure and a refusal share both the logged detail and the AbpSendFailure
            // dialog.
            override fun onAgreementSendFailed() {
                // 送信失敗
                logRegistrationFailure("send_agreement_error")
                _uiState.update {
                    it.copy(
                        gettingAbp = false,
                        dialogState = DialogState.AbpSendFailure,
                    )
                }
            }

            override fun onAgreementRefused() {
                // 送信エラー
                logRegistrationFailure("send_agreement_error")
                _uiState.update {
                    it.copy(
                        gettingAbp = false,
                        dialogState = DialogState.AbpSendFailure,
                    )
                }
            }
        }

        // gettingAbp is raised before the send task starts. Every callback except
        // onServiceAgreed lowers it, so setting it after start could overwrite a quick
        // callback's false with true.
        _uiState.update {
            it.copy(
                gettingAbp = true,
                dialogState = DialogState.Hide, // 内部ブラウザ遷移完了ダイアログを非表示
            )
        }

        // 同意情報更新
        val preferences = abpSettingPreferences
        // Current version, analysis and marketing values are read first so they can be written
        // back unchanged.
        val currentVersion = preferences.privacyPolicyVersion
        val currentAnalysis = preferences.analysisAgreement
        val currentMarketing = preferences.marketingAgreement
        // Only the service agreement key gets a fixed new value; the other three are rewritten as
        // read, so a stored version of 3, for example, stays 3.
        preferences.putInt(currentVersion, "key_privacy_policy_version")
        preferences.putInt(1, "key_service_agreement")
        preferences.putInt(currentAnalysis.value, "key_analysis_agreement")
        preferences.putInt(currentMarketing.value, "key_marketing_agreement")
        // applyPreferences runs after all four puts, so it sees the full updated set before the
        // send task reads the same preferences.
        AgreementManager.applyPreferences(preferences)

        // ABP送信
        val sendTask = SendWhenExecutionTask(
            printer,
            preferences,
            printerManagerService,
            callback,
            true,
            false,
        )
        synchronized(Any()) {
            // start returns at once; the task runs on its own thread and reports only through the
            // callback, which is what clears gettingAbp.
            BackgroundTaskRunner.TaskThread(sendTask).start()
        }
    }

    /**
     * 内部ブラウザ遷移 URL（チュートリアルページ）を取得する
     */
    fun getIntroPageUrl(): String {
        // For any printer that is not an IjCsPrinterExtension, including null, a blank page
        // address is returned instead of a formatted URL.
        if (printer !is IjCsPrinterExtension) {
            return "about:blank"
        }
        // Six arguments are passed to the format in a fixed order: page parameter, OS version,
        // pdrID, language code resource, printer name and registration status text.
        val format = AnalyticsUrlConfig.analyticsUrlFormat
        // For example, an entry point of CLOUD makes shouldSetAsDefault true, giving
        // "intro-set-default".
        val pageParam = if (printer.shouldSetAsDefault()) {
            "intro-set-default" // 第一選択のプリンタの場合
        } else {
            "intro"
        }
        // When no details are stored for the MAC address, the status text falls back to "unknown".
        val printerState = renneRiaRepository.getPrinterDetails(printer.macAddress)?.registrationStatusText ?: "unknown"
        val renneRia = context.getString(R.string.cpc_language_code)
        val printerName = PrinterNameUtil.getPrinterName(printer)
        return String.format(
            format,
            pageParam,
            ServerUrls.osVersion,
            printer.pdrID,
            renneRia,
            printerName,
            printerState,
        )
    }

    /**
     * 内部ブラウザ遷移 URL（詳細ページ）を取得する
     */
    fun getDetailsPageUrl(): String {
        if (printer !is IjCsPrinterExtension) {
            return "about:blank"
        }
        val format = AnalyticsUrlConfig.analyticsUrlFormat
        // This follows the same steps as getIntroPageUrl; only the page parameter differs,
        // "details" or "details-set-default" instead of the intro values.
        val pageParam = if (printer.shouldSetAsDefault()) {
            "details-set-default" // 第一選択のプリンタの場合
        } else {
            "details"
        }
        // As in getIntroPageUrl, missing printer details give "unknown".
        val printerState = renneRiaRepository.getPrinterDetails(printer.macAddress)?.registrationStatusText ?: "unknown"
        val renneRia = context.getString(R.string.cpc_language_code)
        val printerName = PrinterNameUtil.getPrinterName(printer)
        return String.format(
            format,
            pageParam,
            ServerUrls.osVersion,
            printer.pdrID,
            renneRia,
            printerName,
            printerState,
        )
    }

    /**
     * ID登録失敗ログを送信する
     *
     * @param failureDetail 失敗理由
     */
    internal fun logRegistrationFailure(failureDetail: String) {
        // Precondition: printer must be an IjCsPrinterExtension, otherwise this throws before
        // anything is logged.
        if (printer !is IjCsPrinterExtension) {
            throw Exception()
        }
        // The common bundle gains result "failure" and the caller's detail string, and every
        // failure is logged under the single "cpc_register" event name.
        val failureBundle = buildAnalyticsBundle(printer).apply {
            putString("result", "failure")
            putString("detail", failureDetail)
        }
        AnalyticsLogger.logEvent(
            "cpc_register",
            failureBundle,
        )
    }

    /**
     * デフォルトプリンター相当かどうか返す
     */
    private fun IjCsPrinterExtension.shouldSetAsDefault(): Boolean =
        when (entryPoint) {
            // These five entry points return true regardless of the printer's pdrID.
            AccessTokenHolder.CLOUD,
            AccessTokenHolder.ENHANCED_SCAN,
            AccessTokenHolder.CV_TOOL_ON_VIEWER,
            AccessTokenHolder.CV_TOOL_PRINT_START,
            AccessTokenHolder.CHAT_UI,
            -> {
                // 上記の起動元は常にデフォルトプリンターとなる
                true
            }

            // This entry point is never treated as default, even when pdrID is "4".
            AccessTokenHolder.CEL_SERVICE_NAVIGATION -> false

            else -> {
                // PDR ID が "4" の場合だけデフォルトプリンター扱い
                pdrID == "4"
            }
        }

    /**
     * 外部ブラウザ遷移完了ダイアログを表示する
     */
    fun onNavigated(chromeOsEntry: Boolean) {
        // Both branches clear gettingAbp and differ only in the dialog; for example, passing true
        // shows NavigatedChromeOS.
        if (chromeOsEntry) {
            _uiState.update {
                it.copy(
                    gettingAbp = false,
                    dialogState = DialogState.NavigatedChromeOS,
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    gettingAbp = false,
                    dialogState = DialogState.Navigated,
                )
            }
        }
    }
}
