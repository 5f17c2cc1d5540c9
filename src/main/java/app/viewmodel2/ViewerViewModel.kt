/*
 * ViewModel for a viewer screen that publishes a progress state and one-shot effects through
 * LiveData, and drives printer-side flows from user actions. Screen calls enter through the public
 * methods. checkCvFeatureEligibilityAsync and processCvCatalogState fetch catalog data and probe
 * the printer, then map each outcome to an Effect. onTapLayoutButton checks the MHTML file size
 * before starting a background send task. Most paths set Progress.Done before emitting their
 * effect, so the screen sees the loading state end before reacting. The printer is resolved once
 * at construction, and the companion holds analytics helpers used by both the instance and other
 * callers.
 */
package app.viewmodel2

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.agreement.SendWhenExecutionTask
import app.renneria.cpc.ClientFactory
import app.cpc.CpcContentsHolder
import app.midanix.CvCatalogInfoService.CatalogFetchPolicy
import app.midanix.CvCatalogInfoService
import app.midanix.CvEligibilityChecker
import app.midanix.probe
import app.lordatro.MidaNixCommand
import app.lordatro.MidaNixPreferences
import app.lordatro.FinishSmartDriverJobContinuation
import app.lordatro.PrintSettingsStore
import app.di2.SettingsComponent
import app.prefs.AgreementSettings
import app.webarchive.BackgroundTaskRunner
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import alviren.CatalogFetchResult
import alviren.CvCatalog
import alviren.ProbeResult
import alviren.ProbeState
import alviren.WebInfoProvider
import alviren.isCpcRegisteredConfirming
import alviren.isCpcRegisteredNotGenuine
import alviren.isCpcRegisteredProcessError
import alviren.isCpcRegisteredUnsupported
import alviren.isNotConnected
import alviren.isNotCpcRegistered
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.DeviceConditionNotifier
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import printer.Printer
import printer.registration.PrinterRegistrar
import java.io.File

/**
 * cpcPrinterRepository and renneRiaTokenManager are plain constructor parameters, not properties.
 * documentName, mhtmlUri and selectedUris are mutable, and onTapLayoutButton reads mhtmlUri at the
 * moment it is called rather than at construction.
 */
class ViewerViewModel(
    cpcPrinterRepository: CpcPrinterRepository,
    renneRiaTokenManager: RenneRiaTokenManager,
    val cpcContentsHolder: CpcContentsHolder,
    val cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl,
    private val midaNixUserSettingRepository: MidaNixPreferences,
    var documentName: String?,
    var mhtmlUri: Uri?,
    var selectedUris: List<Uri>,
) : ViewModel() {

    /**
     * Loading carries the text the screen shows while work runs; the other states carry no data
     * except Failure's message.
     */
    sealed class Progress {
        object Idle : Progress()
        class Loading(val message: String) : Progress()
        class Failure(val message: String) : Progress()
        object Done : Progress()
    }

    /**
     * UiState holds only a progress value; of is a shorthand used by every state change in this
     * class.
     */
    data class UiState(
        val progress: Progress = Progress.Idle
    ) { companion object { fun of(progress: Progress) = UiState(progress) } }

    /**
     * One-shot commands for the screen; each is delivered wrapped in an Event through effect
     * rather than kept in UiState.
     */
    sealed class Effect {
        object ShowNothing : Effect()
        class ShowFiles(val files: ArrayList<Uri>) : Effect()
        class ShowError(val message: String) : Effect()
        class ShowMessage(val message: String) : Effect()

        object ShowDialogA : Effect()
        object ShowDialogB : Effect()
        object ShowDialogC : Effect()

        object NavigateBack : Effect()
        object NavigateNext : Effect()
        object NavigateHome : Effect()
        object NavigateSettings : Effect()
        object NavigateHelp : Effect()

        class ShowWebInfo(val url: String) : Effect()
        class ShowPreview(val uri: Uri) : Effect()

        object ShowTooLarge : Effect()
        object ShowNoCatalog : Effect()
        class ShowCatalogUrl(val url: String) : Effect()
        object ShowRetry : Effect()
        object ShowNoFile : Effect()
        object ShowFileMissing : Effect()
        object ShowFileTooLarge : Effect()
        object ShowLayoutOption : Effect()
        object ShowSettings : Effect()
        class ShowPrintSettings(val setting: IjCsPrinterExtension.PrintSettingChoice) : Effect()
        object ShowCvCatalogInfo : Effect()
        object ShowUpdate : Effect()
        class ShowUrlDialog(val url: String, val label: String) : Effect()
        object ShowConfirm : Effect()
        object ShowAttestationError : Effect()
        object ShowConversionFailureDialog : Effect()
        object ShowConversionErrorDialog : Effect()
        object ShowPrintErrorDialog : Effect()
        object ShowDownloadErrorDialog : Effect()
        class ShowDeviceDialog(
            val printJobInfo: PrintJobInfo,
            val jobOptions: JobOptions,
        ) : Effect()
    }

    /**
     * handled starts false and nothing in this class changes it, so marking an effect as consumed
     * is left to whoever observes effect.
     */
    class Event<out T>(val content: T) {
        var handled = false
    }

    private val _state = MutableLiveData(UiState())
    /**
     * Returns the same MutableLiveData as _state, so outside callers can also write the state.
     */
    val uiState: MutableLiveData<UiState> get() = _state

    /**
     * Holds only the latest Event, so two emissions before the observer runs leave only the second
     * visible.
     */
    private val _effect = MutableLiveData<Event<Effect>>()
    val effect: LiveData<Event<Effect>> get() = _effect

    /**
     * Built from the application context each time a ViewModel is created; it supplies the
     * selected printer and is passed into the probe and the send task.
     */
    private val printerManagerService: PrinterRegistrar =
        SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()

    /**
     * Read once at construction, so a printer selected later is not seen by this instance.
     */
    val printer: Printer? = printerManagerService.getSelectedPrinter()


    var pendingJob: Job? = null
    var secondaryJob: kotlinx.coroutines.Job? = null

    /**
     * Each call makes a new Event, so the same Effect object emitted twice still arrives as two
     * distinct values. It uses setValue, so it must run on the main thread, as viewModelScope
     * coroutines do outside withContext(IO).
     */
    fun emitEffect(e: Effect) {
        _effect.value = Event(e)
    }

    /**
     * Only the FetchByExpirationDate policy triggers a catalog fetch; every other policy goes
     * straight to the probe. A successful fetch also continues to the probe, while each error
     * result ends the flow with its own effect.
     */
    fun checkCvFeatureEligibilityAsync(printer: IjCsPrinterExtension) {
        viewModelScope.launch {
            val cvCatalogInfoService = CvCatalogInfoService(printer, cvCatalogInfoRepository)
            when (cvCatalogInfoService.shouldFetchCatalog()) {
                CatalogFetchPolicy.FetchByExpirationDate -> {
                    when (val cvCatalogInfo = cvCatalogInfoService.getCvCatalogInfo()) {
                        is CatalogFetchResult.CatalogSuccess -> {
                            processCvCatalogState(printer)
                        }

                        is CatalogFetchResult.CatalogRetryError,
                        is CatalogFetchResult.CatalogStoreAttestationError -> {
                            _state.value = UiState.of(Progress.Done)
                            val webInfoPrintUrl = cvCatalogInfoRepository.fetchCatalogs(printer.macAddress)
                                ?.firstOrNull { it.id == "webInfoPrint" }
                                ?.name
                                ?.takeIf { it.isNotEmpty() }
                            if (webInfoPrintUrl != null) {
                                emitEffect(Effect.ShowCatalogUrl(webInfoPrintUrl))
                            } else {
                                emitEffect(Effect.ShowNoCatalog)
                            }
                        }

                        is CatalogFetchResult.CatalogConnectionError -> {
                            _state.value = UiState.of(Progress.Done)
                            emitEffect(Effect.ShowTooLarge)
                        }

                        is CatalogFetchResult.CatalogFailure,
                        is CatalogFetchResult.CatalogAttestationError -> {
                            _state.value = UiState.of(Progress.Done)
                            emitEffect(Effect.ShowNoCatalog)

                        }
                    }
                }
                else -> {
                    processCvCatalogState(printer)
                }
            }
        }
    }

    /**
     * A null or blank id does nothing. The cache entry is removed under the shared lock before the
     * coroutine starts, so that removal happens even when the coroutine later returns early.
     */
    fun deleteSmartDriver(smartDriverId: String?) {
        if (!smartDriverId.isNullOrBlank()) {
            synchronized(PrintSettingsStore.LOCK) {
                PrintSettingsStore.state.previewCache.remove(smartDriverId)
            }
            viewModelScope.launch {
                // A missing printer or a printer of any other type ends the launched coroutine
                // without further work.
                val p = printer as? IjCsPrinterExtension
                    ?: return@launch
                val macAddress = (p as IjCsPrinterExtension).macAddress
                // Without a stored catalog list, no command is built.
                val catalogs = cvCatalogInfoRepository.fetchCatalogs(macAddress) ?: return@launch
                // This is either the literal "webInfoPrint" when such an entry exists, or null
                // when it does not.
                val smartIdApp = catalogs
                    .firstOrNull { it.id == "webInfoPrint" }
                    ?.id
                // Two built command parts joined by one space; the first is built with null and
                // the second with smartIdApp, which may itself be null.
                val command = listOf(
                    MidaNixCommand.MIDANIX_WRITE.build(null),
                    MidaNixCommand.MIDANIX.build(smartIdApp)
                ).joinToString(" ")
                withContext(NonCancellable,
                    FinishSmartDriverJobContinuation(
                        pdrID = p.pdrID,
                        command = command,
                        fileId = smartDriverId
                    )
                )
            }
        }
    }

    /**
     * A non-blank session id stops the tap with ShowNoFile before any loading state is shown.
     */
    fun onTapLayoutButton(printer : IjCsPrinterExtension) {
        val sessionId = PrintSettingsStore.getSessionId()
        if (!sessionId.isNullOrBlank()) {
            emitEffect(Effect.ShowNoFile)
            return
        }
        val progressMessage = MyApplication.getAppContext().getString(R.string.viewer_progress_print_preparing)

        _state.value = UiState.of(Progress.Loading(progressMessage))
        val uri = mhtmlUri
        // A file URI is measured only if the file exists, and a content URI through its
        // descriptor's statSize, which Android reports as -1 when unknown. Any other scheme yields
        // null and ends in OtherErrorState.
        val sizeState = if (uri == null) MhtmlSizeState.OtherErrorState else {
            try {
                val sizeBytes: Long? = when (uri.scheme) {
                    "file" -> uri.path?.let { File(it) }?.takeIf { it.exists() }?.length()
                    "content" -> MyApplication.getAppContext().contentResolver
                        .openFileDescriptor(uri, "r")
                        ?.use { pfd -> pfd.statSize }
                    else -> null
                }
                when {
                    sizeBytes == null -> MhtmlSizeState.OtherErrorState
                    // Covers empty files and the -1 unknown size; both are logged as "mhtml_make".
                    sizeBytes <= 0L -> {
                        logLaunchMidaNix(printer, "mhtml_make")
                        MhtmlSizeState.OtherErrorState
                    }
                    // The limit is 52,428,800 bytes: a file of exactly that size passes, and one
                    // byte more gives OverMaxSizeState.
                    sizeBytes > 50L * 1024 * 1024 -> {
                        logLaunchMidaNix(printer, "mhtml_validation")
                        MhtmlSizeState.OverMaxSizeState
                    }
                    else -> MhtmlSizeState.OkState
                }
            } catch (e: Exception) {
                logLaunchMidaNix(printer, "mhtml_make")
                MhtmlSizeState.OtherErrorState
            }
        }
        // Both error states reset progress to Done so the loading state set above does not stay on
        // screen.
        if (sizeState == MhtmlSizeState.OverMaxSizeState) {
            _state.value = UiState.of(Progress.Done)
            emitEffect(Effect.ShowFileTooLarge)
            return
        }
        if (sizeState == MhtmlSizeState.OtherErrorState) {
            _state.value = UiState.of(Progress.Done)
            emitEffect(Effect.ShowFileMissing)
            return
        }
        // Reading abpSettingsFlow.value here runs ClientFactory on the first use only. The task
        // runs on its own started thread, and this path leaves progress as Loading, with the
        // callback receiving this ViewModel.
        viewModelScope.launch {
                val abpSettings=abpSettingsFlow.value
                val printManager = printerManagerService
                val callback = ServiceLicenseUseCaseCallback(this@ViewerViewModel, printer)
                val runnerLock = Any()
                synchronized(runnerLock) {
                    val myTask = SendWhenExecutionTask(
                        mPrinter = printer,
                        mAbpSettingPreferences = abpSettings,
                        mPrinterManagerApplicationService = printManager,
                        mCallback = callback,
                        false,
                        false
                    )
                    val bgTask: BackgroundTaskRunner.TaskThread = BackgroundTaskRunner.TaskThread(myTask)
                    bgTask.start()
                }
        }
    }

    /**
     * Returns silently when disabled, when the printer is missing or of another type, when no
     * "webInfoPrint" catalog exists, or when the user setting for that MAC address and id is off.
     */
    fun refreshCvCatalogState(enabled: Boolean) {
        val printer = this.printer as? IjCsPrinterExtension
        if (printer == null || !enabled) {
            return
        }
        val repo = WebInfoProvider(printer, cvCatalogInfoRepository, midaNixUserSettingRepository)
        val smartId = cvCatalogInfoRepository.fetchCatalogs(printer.macAddress)
                ?.firstOrNull { it.id == "webInfoPrint" }
                ?.id ?: return
        if (!repo.midaNixUserSettingRepository.isEnabled(printer.macAddress, smartId)) return
        val url = repo.getWebInfoUrl()
        val label = repo.getWebInfoLabel()
        // The dialog needs both a URL and a label; sessionStarted is set before emitting, so it is
        // true by the time the observer runs.
        if (url != null && label != null) {
            sessionStarted = true
            emitEffect(Effect.ShowUrlDialog(url, label))
        }
    }

    /**
     * Forwards to the companion version with detail and code left null, so those keys never appear
     * from this overload.
     */
    fun logLaunchFromMidaNix(
        mode: String?,
        result: String?,
        type: String? = null,
        operation: String? = null,
    ) {
        Companion.logLaunchFromMidaNix(mode, result, type, operation, null, null)
    }

    /**
     * The probe runs on Dispatchers.IO, and the code after withContext resumes on the caller's
     * dispatcher, which the setValue calls need. An eligible result opens print settings, or
     * navigates back when none are available.
     */
    private suspend fun processCvCatalogState(printer: IjCsPrinterExtension) {
        val notifier = DeviceConditionNotifier()
        val checker = CvEligibilityChecker(printer, printerManagerService, notifier)
        val probeResult = withContext(Dispatchers.IO) {
            checker.probe()
        }
        if (probeResult == ProbeResult.Completed(ProbeState.Eligible)) {
            val printSetting = printer.getAvailablePrintSettings(MyApplication.getAppContext(), 0, false)
            if (printSetting == null) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.NavigateBack)
                return
            }
            _state.value = UiState.of(Progress.Done)
            emitEffect(Effect.ShowPrintSettings(printSetting))
        } else if (probeResult is ProbeResult.Failed) {
            if (probeResult.isNotCpcRegistered()) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.ShowSettings)
            }
            else if (probeResult.isCpcRegisteredNotGenuine()) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.ShowRetry)
            }
            else if (probeResult.isCpcRegisteredUnsupported()) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.ShowCvCatalogInfo)
            }
            else if (probeResult.isCpcRegisteredConfirming()) {
                // Reads cached catalog JSON keyed by MAC address. A missing entry or a parse
                // failure gives null, and the URL then falls back to an empty string instead of
                // stopping the flow.
                val preferences = MyApplication.getAppContext().getSharedPreferences("cv_catalog_info_preference", android.content.Context.MODE_PRIVATE)
                val catalogs = preferences.getString(printer.macAddress, null)?.let {
                    try { Json.decodeFromString<List<CvCatalog>>(it) } catch (e: Exception) { null }
                }
                val webInfoPrintUrl = catalogs?.firstOrNull { it.id == "webInfoPrint" }?.name
                    ?: ""
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.ShowWebInfo(webInfoPrintUrl))
            }
            else if (probeResult.isNotConnected()) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.ShowLayoutOption)
            }
            else if (probeResult.isCpcRegisteredProcessError()) {
                _state.value = UiState.of(Progress.Done)
                emitEffect(Effect.NavigateBack)
            }
        }
    }

    /**
     * Ignores modelClass and always builds a ViewerViewModel from the stored arguments, cast
     * unchecked to T.
     */
    class Factory(
        private val cpcPrinterRepository: CpcPrinterRepository,
        private val renneRiaTokenManager: RenneRiaTokenManager,
        private val repository: CpcContentsHolder,
        private val cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl,
        private val midaNixUserSettingRepository: MidaNixPreferences,
        private val documentName: String?,
        private val mhtmlUri: Uri?,
        private val selectedUris: List<Uri>
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ViewerViewModel(cpcPrinterRepository, renneRiaTokenManager, repository, cvCatalogInfoRepository, midaNixUserSettingRepository, documentName, mhtmlUri, selectedUris) as T
        }
    }


    /**
     * SYNCHRONIZED mode runs the initializer once even if several threads read it first. A
     * ClientFactory result of another type makes that first read throw a ClassCastException.
     */
    private val abpSettingsFlow = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ClientFactory(1).invoke() as AgreementSettings }


    companion object {
        /**
         * Always logs a failure: the given type goes into both the "type" and "operation" keys,
         * with fixed tool and result values.
         */
        fun logLaunchMidaNix(printer: IjCsPrinterExtension, type: String) {
            val bundle = Bundle().apply {
                putString("printer_name", printer.modelName)
                putString("pdr", printer.pdrID)
                putString("cv_tool", "webInfoPrint")
                putString("result", "failure")
                putString("type", type)
                putString("operation", type)
            }
            app.analytics.AnalyticsLogger.logEvent(
                "launch_cv_tool",
                bundle
            )
        }
        /**
         * Optional values that are null or blank are left out of the bundle, while result is
         * always put, even when null.
         */
        fun logLaunchFromMidaNix(
            mode: String?,
            result: String?,
            type: String? = null,
            operation: String? = null,
            detail: String? = null,
            code: String? = null,
        ) {
            val bundle = Bundle().apply {
                putString("cv_tool", "web-info-print")
                if (!mode.isNullOrBlank()) putString("mode", mode)
                putString("result", result)
                if (!type.isNullOrBlank()) putString("type", type)
                if (!operation.isNullOrBlank()) putString("operation", operation)
                if (!detail.isNullOrBlank()) putString("detail", detail)
                if (!code.isNullOrBlank()) putString("code", code)
            }
            app.analytics.AnalyticsLogger.logEvent(
                "launch_from_cv_tool",
                bundle
            )
        }
    }
    /**
     * Set only by refreshCvCatalogState and never reset in this class.
     */
    var sessionStarted: Boolean = false
}
