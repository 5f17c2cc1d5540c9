/*
 * Turns taps on a printer's function menu into a queue of UI events that the View reads from a
 * state flow, covering four actions: fetching a connect ID, Ikkyu (EIS) service registration, an
 * ABP agreement check before registration, and opening the EID link. Each action appends events to
 * the queue with an atomic update, usually ShowProgressDialog first and then DismissProgressDialog
 * together with a result dialog or navigation event. checkAbpAgreement builds the ABP information
 * and then calls requestIkkyu. requestIkkyu reads resultMode and ikkyuUrlSuffix, so callers must
 * set those two fields before it runs. Blocking work either moves to Dispatchers.IO or another
 * thread, or runs through runBlocking on the caller's thread.
 */
package app.viewmodel2

import android.content.res.Configuration
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.agreement.SendWhenExecutionTask
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.renneria.cpc.ApiClientHolder
import app.renneria.cpc.CoroutineContextHolder
import app.cpc2.CpcConstants
import app.cpc2.PrinterRegistrationChecker
import app.cpc2.RegistrationResult
import app.prefs.AgreementSettings
import usecase.ManualSettingUseCase
import printer.Printer
import app.printer.notify.NotificationHelper
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import printer.registration.PrinterRegistrar
import app.printer2.ConnectivityResult
import app.printer2.PrinterTarget
import app.printer2.getPrinterConnectivity
import app.printer3.ResultReporter
import app.webarchive.BackgroundTaskRunner
import app.webarchive.PrinterConnectWorker
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CelEligibilityResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.fetchCelEligibility
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity.ConnectionCallback as UnitCallback
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher as StatusFetcher
import jp.co.fenrovex.ij.libeishelper.EisHelper
import jp.co.fenrovex.ij.libeishelper.printer.AbpInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * printerManagerApplicationService registers the printer after the ABP config read succeeds, and
 * it is also passed to the background registration task.
 */
class PrinterFunctionMenuViewModel(private val printerRepository: ManualSettingUseCase?, val printerManagerApplicationService: PrinterRegistrar) : ViewModel() {

    // ── State ───────────────────────────────────────────────────────────────

    data class UiState(
        /** Queue of UI events waiting to be consumed by the View. */
        val events: List<UiEvent> = emptyList()
    )

    // ── Events sealed class ─────────────────────────────────────────────────

    sealed class UiEvent {
        /**
         * Events are queued in order; paired Dismiss and result events are appended in the same
         * update, so the View sees them together.
         */
        data object ShowProgressDialog : UiEvent()
        data object DismissProgressDialog : UiEvent()
        data class ShowConnectIdSuccessDialog(val connectID: String) : UiEvent()
        data object ShowConnectIdFailureServerErrorDialog : UiEvent()
        data object ShowConnectIdFailureServerDisconnectDialog : UiEvent()
        data object ShowFailureDialog : UiEvent()
        data object ShowIkkyuConnectionErrorDialog : UiEvent()
        data object ShowEisPrinterErrorDialog : UiEvent()
        data class OpenBrowserForIkkyu(val url: String) : UiEvent()
        data class OpenChromeCustomTabsForIkkyu(val uri: Uri) : UiEvent()
        data class OpenEidLink(val url: Uri) : UiEvent()
        data object ShowConnectionFailureDialogForInternet : UiEvent()
        /** Shows the questionnaire for the printer. */
        data class ShowQuestionnaire(val ijPrinter: PrinterDevice) : UiEvent()
        data object OpenCelServiceNavigation : UiEvent()
        data object ShowRecommendAppVersionUpdateDialog : UiEvent()
        /**
         * Carries the callback and the ChromeOS NSD timeout given to postEvent, which defaults to
         * 20000.
         */
        data class StartResolveIpAddress(val printer: Printer, val callback: UnitCallback, val chromeOsNsdTimeout: Int) : UiEvent()
        data class FinishResolveIpAddress(val printer: Printer) : UiEvent()
        data class OpenAbpActivityForPPUpdate(val requestCode: Int) : UiEvent()
        data class OpenAbpActivityForNotPPUpdate(val requestCode: Int) : UiEvent()
        data class LaunchPaperSettingManual(val url: String) : UiEvent()
    }

    // ── Public exposed state ────────────────────────────────────────────────

    internal val _uiState = MutableStateFlow(UiState())
    /**
     * Read-only view of the queue; every action in this class only appends to the events list and
     * never removes from it.
     */
    val uiState: StateFlow<UiState> = _uiState

    // ── Connect ID ──────────────────────────────────────────────────────────

    fun requestConnectId(printerDevice: PrinterDevice) {

        // Queued before the coroutine starts, so it always precedes the DismissProgressDialog that
        // every branch below appends.
        _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }

        viewModelScope.launch {
            // Both EisHelper.requestConnectID and the sleep block, so the whole attempt loop runs
            // off the main thread.
            withContext(Dispatchers.IO) {
                val wirelessMacAddr = printerDevice.wirelessMacAddress
                val serialNo = printerDevice.productSerialnumber
                val pdrId = printerDevice.pdrID

                // Passed into requestConnectID and read back afterwards as the connect ID text.
                val connectId = StringBuffer()
                var result = -1

                // At most 10 attempts; a result of 10 stops the loop early. Any other result waits
                // 1500 ms, including after the last attempt, so ten failing attempts spend 15 s
                // sleeping.
                for (i in 0 until 10) {
                    result = EisHelper.requestConnectID(wirelessMacAddr, serialNo, pdrId, connectId)
                    if (result == 10) break
                    try {
                        TimeUnit.MILLISECONDS.sleep(1500)
                    } catch (_: InterruptedException) { /* ignore */ }
                }

                val connectIdStr = connectId.toString()
                // Even when the call returns 10, a connect ID that does not match the pattern is
                // changed to 100 and falls into the generic failure branch.
                if (result == 10) {
                    val pattern = Pattern.compile("")
                    if (!pattern.matcher(connectIdStr).matches()) {
                        result = 100
                    }
                }

                // Each branch logs the same event name with a different result label and queues
                // Dismiss plus exactly one dialog; every code other than 10, 91 and 92, including
                // the forced 100, gives ShowFailureDialog.
                when (result) {
                    10 -> {
                        AnalyticsLogger.logEventWithResult("connect_id_execute", "")
                        _uiState.update {
                            it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowConnectIdSuccessDialog(connectIdStr))
                        }
                    }
                    91 -> {
                        AnalyticsLogger.logEventWithResult("connect_id_execute", "server_error")
                        _uiState.update {
                            it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowConnectIdFailureServerErrorDialog)
                        }
                    }
                    92 -> {
                        AnalyticsLogger.logEventWithResult("connect_id_execute", "server_disconnected")
                        _uiState.update {
                            it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowConnectIdFailureServerDisconnectDialog)
                        }
                    }
                    else -> {
                        AnalyticsLogger.logEventWithResult("connect_id_execute", "error")
                        _uiState.update {
                            it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowFailureDialog)
                        }
                    }
                }
            }
        }
    }

    // ── Ikkyu (EIS) ─────────────────────────────────────────────────────────

    var resultMode: Int = 0

    /**
     * When resultMode is 1, requestIkkyu appends this suffix after "&" to the country code;
     * requestIkkyu reads both fields but never sets them.
     */
    var ikkyuUrlSuffix: String? = null

    /**
     * Assigned in startIkkyuRegistration just before the background task gets it; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var ikkyuRegistHelper: RegistrationStepsWithLog

    /**
     * Runs an offline check, then a CPC-specific gate for printers with PDR ID "4", then starts
     * the registration task on a background thread.
     */
    fun startIkkyuRegistration(ijPrinter: PrinterDevice) {
        val context = MyApplication.getAppContext()
        val isNetworkConnected = NotificationHelper.isNetworkConnected(context)
        // An offline device gets only the internet-failure dialog; no progress dialog is queued,
        // so there is nothing to dismiss.
        if (!isNetworkConnected) {
            AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "ssid_not_connected")
            _uiState.update {
                it.copy(events = it.events + UiEvent.ShowConnectionFailureDialogForInternet)
            }
            return
        }

        viewModelScope.launch {
            // Printers with PDR ID "4" check their CPC support first.
            if (
                ijPrinter is IjCsPrinterExtension &&
                ijPrinter.pdrID == "4"
            ) {
                // Printers that do not report cpcSupport 1 may be asked to update the app.
                // Printers that do report it are checked for CEL eligibility instead.
                if (ijPrinter.cpcSupport != 1) {
                    // Recommends an app update when the catalog version is above 1 and the printer reports a CPC version.
                    val catalogContext = MyApplication.getAppContext()
                    catalogContext.getSharedPreferences("cpc_catalog_version_preference", 0)
                    var needUpdate = false
                    val catalogVersion = CpcConstants.defaultCatalogVersion.toDoubleOrNull()
                    // An unparsable catalog version becomes 0.0 and never triggers the check. For
                    // example, "2.5" truncates to 2, which passes, but "1.9" truncates to 1, which
                    // does not.
                    if ((catalogVersion ?: 0.0).toInt() > 1 && ijPrinter is IjCsPrinterExtension) {
                        if (ijPrinter.cpcSupport != 1) {
                            val cpcVersion = ijPrinter.parseCpcVersionFromXmlCapDevice(ijPrinter.xmlCapDevice)
                            if (cpcVersion != null) {
                                needUpdate = cpcVersion != ""
                            }
                        }
                    }
                    // Ends the flow with only the update dialog; registration is not started.
                    if (needUpdate) {
                        _uiState.update { it.copy(events = it.events + UiEvent.ShowRecommendAppVersionUpdateDialog) }
                        return@launch
                    }
                } else {
                    // A printer that is not eligible falls through to the normal registration path
                    // below.
                    _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }
                    val celResult = fetchCelEligibility(ApiClientHolder(CoroutineContextHolder()), ijPrinter)
                    if (celResult is CelEligibilityResult.EligibleForCel) {
                        _uiState.update {
                            it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenCelServiceNavigation)
                        }
                        return@launch
                    }
                }
            }

            _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }
            val context1 = MyApplication.getAppContext()
            // The helper holds a reference back to this view model.
            ikkyuRegistHelper = RegistrationStepsWithLog(this@PrinterFunctionMenuViewModel, ijPrinter)
            // The task runs on its own thread outside viewModelScope, so clearing the view model
            // does not cancel it.
            val task = SendWhenExecutionTask(ijPrinter, AgreementSettings(context1), printerManagerApplicationService, ikkyuRegistHelper, false, false)
            synchronized(Any()) {
                BackgroundTaskRunner.TaskThread(task).start()
            }
        }
    }

    // ── ABP ──────────────────────────────────────────────────────────────────

    /**
     * Check ABP agreement before registration.
     * If the printer uses ABP agreement type 3, reads the ABP config from the printer first.
     */
    fun checkAbpAgreement(printer: Printer) {
        // Anything that is not a PrinterDevice is ignored with no event queued.
        if (printer !is PrinterDevice) {
            return
        }
        _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }

        // With agreement type 3, the printer is contacted first so that its own analysis-agreement
        // setting can be sent. The other types go straight to requestIkkyu without ABP
        // information.
        if (printer.pliAgreementType == 3) {
            val printerConnectWorker = PrinterConnectWorker()
            printerConnectWorker.connectPrinter(printer, "abp_get_config_before_ikkyu", object : PrinterConnectWorker.ConnectListener {
                override fun onStart() {}
                override fun onSuccess() {
                    // On success the printer is registered, and the agreement flag comes from the
                    // printer's purposeAgreementAnalysis being 2.
                    printerManagerApplicationService.register(printer)
                    val isUsePPAgree = printer.purposeAgreementAnalysis == 2
                    val abpInfo = AbpInformation(isUsePPAgree, AgreementManager.policyVersion)
                    requestIkkyu(printer, abpInfo)
                }

                override fun onFailure() {
                    // If the connection fails, the app-level analysis agreement is used instead;
                    // both paths send the same policy version.
                    val isUsePPAgree = AgreementManager.analysisAgreement == AgreementState.AGREE
                    val abpInfo = AbpInformation(isUsePPAgree, AgreementManager.policyVersion)
                    requestIkkyu(printer, abpInfo)
                }

                override fun onFinish() {}
            })
        } else {
            requestIkkyu(printer, null)
        }
    }
    // ── EIS (Ikkyu URL) ─────────────────────────────────────────────────────

    /**
     * Requests the registration URL from the printer via EIS.
     * For logged-in CPC printers, checks the printer connection first and shows error dialogs if needed.
     */
    fun requestIkkyu(printerDevice: PrinterDevice, abpInfo: AbpInformation?) {
        // Acts as an output buffer for the EIS calls; after a call returns 10 or 20, its text is
        // used as the registration URL. The method blocks through runBlocking and Thread.sleep on
        // whatever thread calls it.
        val connectId = StringBuffer()
        // A failure to reach the resources falls back to the JVM default locale.
        val config: Configuration? = try {
            MyApplication.getAppContext().resources.configuration
        } catch (_: NullPointerException) {
            null
        }
        val locale = if (config == null) Locale.getDefault() else config.locales.get(0)
        // For example, with a JP locale, mode 0 or 100 gives "JP", and mode 1 gives "JP&" plus the
        // suffix, which becomes "JP&null" when the suffix is null. Any other mode returns without
        // queuing an event.
        val country = when (resultMode) {
            0, 100 -> locale.country
            1 -> locale.country + "&" + ikkyuUrlSuffix
            else -> return
        }

        // CPC enabled check
        val cpcRepository = CpcPrinterRepository(RenneRiaTokenManager(MyApplication.getAppContext()))
        // Details are looked up by MAC address; null means the printer has no stored CPC details.
        val printerDetails = cpcRepository.getPrinterDetails(printerDevice.macAddress)
        // Only this combined flag selects the CPC request variant and the registration-status
        // lookup below.
        val isCpcEnabledPrinter = (printerDevice is IjCsPrinterExtension) &&
                printerDevice.cpcSupport == 1 &&
                printerDetails != null && printerDetails.isLoggedIn

        // The connectivity check runs for any logged-in printer, even one whose cpcSupport is not
        // 1.
        if (printerDetails != null && printerDetails.isLoggedIn) {
            val connectivityResult = runBlocking {
                getPrinterConnectivity(PrinterTarget(printerDevice))
            }
            val modelName = printerDevice.modelName
            val pdrId = printerDevice.pdrID
            val result = if (connectivityResult == ConnectivityResult.Success) "success" else "failure"
            val errorName = PrinterLabels.getNetworkConnectionType(printerDevice)
            // Because this is a when expression, it must cover every ConnectivityResult case;
            // success reports no status.
            val status: String? = when (connectivityResult) {
                ConnectivityResult.Success -> null
                ConnectivityResult.IpResolveError -> "failed_to_resolve_ip"
                ConnectivityResult.TimeoutError -> "timeout"
                ConnectivityResult.OtherError -> "other_error"
            }
            AnalyticsLogger.logConnectivityCheckResult(modelName, pdrId, result, errorName, status)
            // A failed check stops here, before any EIS request, and shows the generic failure
            // dialog.
            if (connectivityResult != ConnectivityResult.Success) {
                _uiState.update {
                    it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowFailureDialog)
                }
                return
            }
        }

        // Stays UNKNOWN for printers that are not CPC-enabled, and also when the registration list
        // cannot be fetched.
        var cpcStatus = EisHelper.CpcRegistrationStatus.UNKNOWN
        if (isCpcEnabledPrinter) {
            runBlocking {
                val extension = printerDevice as? IjCsPrinterExtension ?: return@runBlocking
                cpcStatus = when (PrinterRegistrationChecker(extension).checkRegistration(cpcRepository)) {
                    RegistrationResult.Registered -> EisHelper.CpcRegistrationStatus.REGISTERED
                    RegistrationResult.Unregistered -> EisHelper.CpcRegistrationStatus.NOT_REGISTERED
                    RegistrationResult.FailureGettingList -> EisHelper.CpcRegistrationStatus.UNKNOWN
                }
            }
        }
        // Only the CPC variant sends this language parameter; the other two variants send the
        // country value instead.
        val sbLangCode = "LNG=" + MyApplication.getAppContext().getString(R.string.lang_code)
        // The loop below always runs at least once, so this is assigned before it is read.
        lateinit var tmpEisResult: EisHelper.EisResult
        // Up to 5 attempts; a result of 10 stops the loop. A result of 90 with the power-off
        // detail waits 3 s, and the first such attempt also starts a status job and waits for it.
        // Five power-off results therefore sleep 15 s plus one status job, while other codes retry
        // at once.
        for (retry in 0 until 5) {
            tmpEisResult = if (isCpcEnabledPrinter) {
                EisHelper.requestRegistrationUrlWithAbpForCpc(printerDevice.ipAddress, sbLangCode, connectId, null, cpcStatus)
            } else if (printerDevice.pliAgreementType == 3) {
                EisHelper.requestRegistrationUrlWithAbp(printerDevice.ipAddress, country, connectId, abpInfo)
            } else {
                EisHelper.requestRegistrationUrl(printerDevice.ipAddress, country, connectId)
            }
            if (tmpEisResult.resultCode == 90 && tmpEisResult.detailedCode == EisHelper.DetailedCode.DC_GET_PRINTER_INFO_OFF_POWER_ERROR) {
                try {
                    if (retry == 0) {
                        StatusFetcher.startJobAndWait(printerDevice.protocolGettingStatus, 5, printerDevice.ipAddress)
                    }
                    Thread.sleep(3000)
                } catch (_: InterruptedException) {}
            }
            if (tmpEisResult.resultCode == 10) {
                break
            }
        }

        // If no attempt returned 10, the last attempt's result decides the outcome.
        val result = tmpEisResult
        val modelName = printerDevice.modelName
        AnalyticsLogger.logIkkyuRegistration(result.detailedCode, modelName)
        when (result.resultCode) {
            10 -> {
                // Mode 100 and the other modes report different result keys and log different
                // analytics event names.
                if (resultMode == 100) {
                    ResultReporter.reportResult(
                        printerDevice,
                        PrinterSettings.getInstance(),
                        "ShowServiceRegistrationSuccess",
                        1
                    )
                    AnalyticsLogger.logEventWithPrinter("ikkyu_registration_success_button", printerDevice)
                } else {
                    ResultReporter.reportResult(
                        printerDevice,
                        PrinterSettings.getInstance(),
                        "CallServiceRegistrationSuccess",
                        1
                    )
                    AnalyticsLogger.logEventWithPrinter("ikkyu_registration_success_scheme", printerDevice)
                }
                // For a logged-in CPC printer, the logged-in flag is cleared and saved before the
                // URL opens. isSupported then chooses Custom Tabs with a parsed URI or a plain
                // browser with the raw text.
                if (printerDetails != null && printerDetails.isLoggedIn) {
                    printerDetails.isLoggedIn = false
                    cpcRepository.savePrinterDetails(printerDetails)
                    if (printerDetails.isSupported) {
                        val uri = Uri.parse(connectId.toString())
                        _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenChromeCustomTabsForIkkyu(uri)) }
                    } else {
                        _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenBrowserForIkkyu(connectId.toString())) }
                    }
                } else {
                    // Modes 0 and 100 open a browser and mode 1 opens Custom Tabs; no other mode
                    // gets this far because of the early return above.
                    when (resultMode) {
                        0 -> {
                            _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenBrowserForIkkyu(connectId.toString())) }
                        }
                        100 -> {
                            _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenBrowserForIkkyu(connectId.toString())) }
                        }
                        1 -> {
                            val uri = Uri.parse(connectId.toString())
                            _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenChromeCustomTabsForIkkyu(uri)) }
                        }
                    }
                }
            }
            // Code 20 also opens whatever URL the buffer holds, but without the success reporting.
            20 -> {
                _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenBrowserForIkkyu(connectId.toString())) }
            }
            // Codes 101 and 91 both show the generic failure dialog, and code 90 shows the
            // printer-error dialog. Any other code queues nothing.
            101, 91 -> {
                _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowFailureDialog) }
            }
            90 -> {
                _uiState.update { it.copy(events = it.events + UiEvent.DismissProgressDialog + UiEvent.ShowEisPrinterErrorDialog) }
            }
            else -> {}
        }
    }

    /**
     * Only queues the event; the View carries out the IP address resolution and uses the callback.
     */
    fun postEvent(printer: Printer, task: UnitCallback, chromeOsNsdTimeout: Int = 20000) {
        _uiState.update {
            it.copy(events = it.events + UiEvent.StartResolveIpAddress(printer, task, chromeOsNsdTimeout))
        }
    }

    // ── EID Link ────────────────────────────────────────────────────────────

    /** Handle EID link tap. Opens the EID link directly, or resolves it through the printer first. */
    fun onEidLinkClicked(printer: Printer) {
        // Non-PrinterDevice printers are ignored with no event.
        if (printer !is PrinterDevice) {
            return
        }

        // The URI is built from model name, PDR ID and HRI ID; each OpenEidLink below applies !!,
        // so a null URI from buildUri throws NullPointerException.
        val url = ServerUrls.buildUri(printer.modelName, printer.pdrID, printer.hriID)
        AnalyticsLogger.logEventWithPrinter("printer_eid_link_tap", printer)
        // Printers with protocolGettingStatus 0 open the built link directly without asking the
        // printer.
        if (printer.protocolGettingStatus == 0) {
            _uiState.update { it.copy(events = it.events + UiEvent.OpenEidLink(url!!)) }
        } else {
            val xmlStatusDevice = printer.xmlStatusDevice
            // Status XML that has no EID base URL also opens the built link directly. Missing
            // status XML, or XML that has a base URL, goes through OpenEidUrlAction.
            if (xmlStatusDevice != null && CLSSUtility.CLSSGetEidBaseUrl(xmlStatusDevice).baseUrl == null) {
                _uiState.update { it.copy(events = it.events + UiEvent.OpenEidLink(url!!)) }
            } else {
                _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }
                _uiState.update { it.copy(events = it.events + UiEvent.ShowProgressDialog) }
                viewModelScope.launch {
                    // The action is invoked through its invoke operator inside viewModelScope, so
                    // it is cancelled together with the view model.
                    OpenEidUrlAction(url, this@PrinterFunctionMenuViewModel, printer)()
                }
            }
        }
    }
}
