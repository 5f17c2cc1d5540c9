package app.viewmodel2

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.consent.PrefsStoreOne
import app.cpc.CpcCatalogSync
import app.di2.SettingsComponent
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.launch
import app.cpc2.AccessTokenHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The start-up (agreement) screen's state: a queue of one-shot events that the screen handles one
 * at a time, removing each once handled.
 */
class EulaActivityViewModel : ViewModel() {

    interface EulaViewState {
        val events: List<EulaEventsHandler>
    }

    data class UiState(override val events: List<EulaEventsHandler> = emptyList()) : EulaViewState

    val uiState = MutableStateFlow(UiState())
    val mutableState: MutableStateFlow<UiState> = uiState
    val state: StateFlow<EulaViewState> = uiState

    /** Queues event after those still pending. */
    fun postEvent(event: EulaEventsHandler) {
        uiState.update { it.copy(events = it.events + event) }
    }

    fun handle(event: EulaEventsHandler) {
        postEvent(event)
    }

    /**
     * Logs the printer in to the cloud service, which updates its CPC flags and the catalog
     * version, then returns to the home tabs.
     */
    fun startPrinterLogin(printer: IjCsPrinterExtension, context: Context) {
        viewModelScope.launch {
            CpcCatalogSync(
                printer,
                SettingsComponent.create(context).buildUseCase(),
                CpcPrinterRepository(RenneRiaTokenManager(context)),
                PrefsStoreOne(context, "cpc_catalog_version_preference"),
            ).syncCpcCatalog()
            postEvent(EulaEventsHandler.ReturnToTabs)
        }
    }

    /** An event for the screen. */
    abstract class EulaEventsHandler {
        object Ready : EulaEventsHandler()
        object AgreeAll : EulaEventsHandler()
        object AgreeService : EulaEventsHandler()
        object AgreeAnalysis : EulaEventsHandler()
        object AgreeMarketing : EulaEventsHandler()
        object PrinterIjCs : EulaEventsHandler()
        object PrinterNotIjCs : EulaEventsHandler()
        object CpcNotSupported : EulaEventsHandler()
        object ShowLoading : EulaEventsHandler()
        object HideProgress : EulaEventsHandler()
        object DismissProgress : EulaEventsHandler()
        object NavigateNext : EulaEventsHandler()
        object Finish : EulaEventsHandler()
        object FinishA : EulaEventsHandler()
        object FinishB : EulaEventsHandler()
        object FinishScreen : EulaEventsHandler()
        object ScheduleFinish : EulaEventsHandler()
        object ReturnToTabs : EulaEventsHandler()
        object ReturnToTabsAlt : EulaEventsHandler()
        object OpenTabsWithChatbotCheck : EulaEventsHandler()
        object OpenPrinterMenu : EulaEventsHandler()
        object OpenAbpUpdate : EulaEventsHandler()
        object OpenAbpNotUpdate : EulaEventsHandler()
        object RefreshPrinter : EulaEventsHandler()
        object EnableMidaNix : EulaEventsHandler()
        object DisableMidaNix : EulaEventsHandler()
        object EnableAbp : EulaEventsHandler()
        object DisableAbp : EulaEventsHandler()
        object ShowAbpNotice : EulaEventsHandler()
        object ShowAbpNotice2 : EulaEventsHandler()
        object ShowAbpNotice3 : EulaEventsHandler()
        object ShowAccountError : EulaEventsHandler()
        object ShowAccountWarning : EulaEventsHandler()
        object ShowActionRunnable : EulaEventsHandler()
        object ShowActivityAction : EulaEventsHandler()
        object ShowCancelDialog : EulaEventsHandler()
        object ShowCancelMessage : EulaEventsHandler()
        object ShowCpcNotice : EulaEventsHandler()
        object ShowCpcRegistration : EulaEventsHandler()
        object DismissCpcRegistration : EulaEventsHandler()
        object ShowCreativeParkFailure : EulaEventsHandler()
        object ShowCvGuide : EulaEventsHandler()
        object ShowDialogA : EulaEventsHandler()
        object ShowDialogB : EulaEventsHandler()
        object ShowDialogH : EulaEventsHandler()
        object ShowDialogI : EulaEventsHandler()
        object ShowDialogIfNone : EulaEventsHandler()
        object ShowOffline : EulaEventsHandler()
        object ShowPrinterUnsupported : EulaEventsHandler()
        object ShowUnsupportedPrinter : EulaEventsHandler()
        object ShowRegisteredPrinter : EulaEventsHandler()
        object ShowLogin : EulaEventsHandler()
        object ShowLoginComplete : EulaEventsHandler()
        object ShowRetryDialog : EulaEventsHandler()
        object ShowUserInfoError : EulaEventsHandler()
        object ShowListFetchError : EulaEventsHandler()
        object ShowFetchError : EulaEventsHandler()
        object ShowFinish : EulaEventsHandler()
        object ShowRefused : EulaEventsHandler()
        object ShowUnknown : EulaEventsHandler()
        data class ShowFailure(val type: FailureType) : EulaEventsHandler()
        data class ShowUnregisteredPrinter(val openedBy: AccessTokenHolder?) : EulaEventsHandler()
        data class ShowErrorKind(val kind: ErrorKind) : EulaEventsHandler()
        data class OpenBrowser(val url: String) : EulaEventsHandler()
        data class OpenCustomTab(val url: String) : EulaEventsHandler()
        data class OpenNavigation(val token: AccessTokenHolder?) : EulaEventsHandler()
        data class ShowCanonLogin(val isCalledEnhancedScan: Boolean, val renneRiaEmail: String?) :
            EulaEventsHandler()
        data class ShowPrinter(val printer: Any?) : EulaEventsHandler()
        data class ShowPrinterSettings(val printer: Any?) : EulaEventsHandler()
        data class RequestJob(
            val mode: Int,
            val jobId: String?,
            val printerName: String?,
            val jobName: String?,
        ) : EulaEventsHandler()
    }

    /** How cancelling the cloud account link ended. */
    enum class FailureType {
        Success,
        CancelFailure,
        RenneRiaFetchFailure,
        FetchRefreshTokenFailure,
        GetPrinterListFailure,
    }

    /** The progress of saving a web page for printing. */
    sealed class State {
        data class Progress(val progress: Percent) : State()
        object Done : State()
        open class PrintErrorWrapper(val error: Throwable?) : State()
    }

    data class Percent(val value: Int)

    enum class FetchFailureReason {
        NETWORK_ERROR,
        INVALID_RULES,
    }

    /** The web-accessibility word rules, or why they could not be had. */
    sealed class FetchResult {
        data class Success(val value: List<app.api.WebAccessibilityWordRule>) : FetchResult()
        data class Failure(val reason: FetchFailureReason) : FetchResult()
    }

    /** A failed page archive, shown as the archive's error state. */
    object Result {
        class Failure(error: Throwable) : State.PrintErrorWrapper(error)
    }
}
