/*
 * Drives the guide and chatbot-launch sequence for a selected printer by turning printer state
 * into ChatbotEvent values that are appended to a StateFlow-held UiState. showGuidesIfNeed walks a
 * fixed priority chain: auto ROM update config, CPC navigation through checkCpcNavigation,
 * subscription status check, registration guide, Wi-Fi settings, then
 * requestNotificationPermission, which ends with AllGuidesAreShown. It stops at the first branch
 * that emits. startLaunchRequest and continueChatbotLaunchCheck build a step chain that an
 * orchestrator runs on the IO dispatcher, sharing one ChatbotLaunchSession held in
 * currentLaunchState; handleLaunchResult maps the outcome to events and analytics. The class
 * itself only appends events, while uiStateFlow exposes the mutable flow.
 */
package app.viewmodel2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.chatbot.ChatbotDataCache
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatStep
import app.chatbot.launch.ChatbotLaunchOrchestrator
import app.chatbot.launch.ChatbotStepFactory
import app.chatbot.launch.ErrorCodeArgs
import app.printer.flow.ChatbotLaunchSession
import chatbot.agreement.CpcSupportCheckStep
import chatbot.agreement.AgreementCheckStep
import chatbot.agreement.CpcRegistrationCheckStep
import chatbot.agreement.ChatEligibilityCheckStep
import chatbot.agreement.GetErrorCodeStep
import chatbot.agreement.ScenarioTypeCheckStep
import chatbot.agreement.UpdateAccessTokenStep
import app.printer.flow.Step
import app.chatbot.status.ChatbotPrinterTypeChecker
import app.cpc.ChatbotUiStatusHolder
import app.printer.flow.ErrorCodeEffect
import app.printer.flow.HomeTrigger
import app.printer.flow.Command
import app.printer.flow.FlowError
import app.chatbot.launch.LaunchRequest
import app.printer.flow.UiEffect
import app.fenlabex.CpcPrinterDevice
import app.cpc2.AccessTokenHolder
import app.cpc2.CatalogVersionChecker
import app.cpc2.CpcConstants
import app.cpc2.CpcList
import app.cpc2.CpcState2
import app.consent.PrefsStoreOne
import app.print.intent.PrintIntentHelper
import printer.Printer
import app.printer.discovery2.PrinterDeviceInfo
import app.di2.SettingsComponent
import app.printer.notify.ServerUrls
import printer.registration.PrinterRegistrar
import zenlevan.ActivationState
import zenlevan.ConfirmActivationAction
import zenlevan.PrinterConnectionInfo
import app.printer.ui.HomeMenuBuilder
import app.printsettings.PrintDevice
import app.cpc.FetchCpcVersionService
import app.repository.SelectFragmentRepository
import arc.network.FenvoriaCommandUtil
import java.time.LocalDate
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for one selection screen; the ChatbotUiStatusHolder passed in is used only to build
 * chatbotStatusManager, and ViewModelFactory at the bottom is how instances are created with it.
 */
class SelectFragmentViewModel(
    chatbotUiStatusRepository: ChatbotUiStatusHolder
) : ViewModel() {

    companion object {
        /**
         * Because it lives in the companion, this flag is shared by every instance in the process
         * and survives ViewModel recreation; requestNotificationPermission sets it to true and
         * nothing here resets it, so the permission request event is emitted at most once per
         * process.
         */
        private var isNotificationPermissionRequested: Boolean = false

        /**
         * Picks the label in rising priority: the model name, then the supported name when the
         * device of a PrinterDeviceInfo is a supported CpcPrinterDevice, then the nickname when
         * deviceCategory is 4, which overrides both; for example a category 4 printer with a
         * supported CPC device still shows its nickname. The final !! throws NullPointerException
         * when the chosen value is null.
         */
        @JvmStatic
        fun getPrinterDisplayName(printerStatus: Printer): String {
            var modelName = printerStatus.modelName
            if (printerStatus is PrinterDeviceInfo) {
                val device = (printerStatus as PrinterDeviceInfo).device
                if (device is CpcPrinterDevice && (device as CpcPrinterDevice).isSupported()) {
                    modelName = (device as CpcPrinterDevice).getSupportedName()
                }
            }

            if (printerStatus.deviceCategory == 4) {
                modelName = printerStatus.nickname
            }
            return modelName!!
        }

        /**
         * Returns true only when all of these hold: the default catalog version parses to a number
         * whose integer part is above 1, the printer is an IjCsPrinterExtension whose cpcSupport
         * is not 1, and the CPC version parsed from its capability XML is neither null nor empty.
         * For example "1.5" truncates to 1 and gives false for any printer, "2.0" passes the first
         * test, and a non-numeric version becomes 0.0 and fails.
         */
        @JvmStatic
        fun isSupportCpcVersion(printer: Printer): Boolean {
            var isSupported = false
            MyApplication.getAppContext()
                .getSharedPreferences("cpc_catalog_version_preference", Context.MODE_PRIVATE)
            val version = CpcConstants.defaultCatalogVersion.toDoubleOrNull()
            if ((version ?: 0.0).toInt() > 1 && printer is IjCsPrinterExtension) {
                if ((printer as IjCsPrinterExtension).cpcSupport != 1) {
                    val cpcVersion = (printer as IjCsPrinterExtension).parseCpcVersionFromXmlCapDevice(
                        (printer as IjCsPrinterExtension).xmlCapDevice
                    )
                    isSupported = !(cpcVersion == null || cpcVersion == "")
                }
            }
            return isSupported
        }
    }

    /**
     * Holds the most recent background job started by the stage 0 subscription check or by
     * enableCpcForPrinter; each start replaces the reference without cancelling the earlier job.
     */
    var guidesJob: Job? = null
    /**
     * When true, requestNotificationPermission may emit the request even though the stored
     * preference says notifications were permitted, still subject to the once-per-process flag.
     */
    var skipNotificationPermissionDialog = false
    /**
     * Session of the chatbot launch in progress: startLaunchRequest sets it,
     * continueChatbotLaunchCheck does nothing while it is null, and handleLaunchResult clears it
     * after Error and Finish results but keeps it after Next results so the launch can be resumed.
     */
    var currentLaunchState: ChatbotLaunchSession? = null

    /**
     * Single source of UI state; uiState is the read-only view and uiStateFlow returns the same
     * mutable instance.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState
    val uiStateFlow: MutableStateFlow<UiState> get() = _uiState
    val actionFlag = MutableLiveData<Boolean?>()

    private val _printerList = MutableLiveData<List<Printer>>()

    /**
     * Handed to CatalogVersionChecker in checkCpcNavigation; it uses the same preference name that
     * isSupportCpcVersion opens.
     */
    val cpcPreferences: PrefsStoreOne =
        PrefsStoreOne(MyApplication.getAppContext(), "cpc_catalog_version_preference")
    val chatbotStatusManager =
        SelectFragmentRepository(chatbotUiStatusRepository)

    val printerListSource: LiveData<List<Printer>> = _printerList

    private val _loadingState = MutableLiveData<Boolean>()

    /**
     * Passed to every orchestrator run so launch steps can raise and dismiss the common progress
     * dialog through events.
     */
    private val dialogListener = ChatbotDialogListener()

    /**
     * Public entry to the private log for subscription results reported from outside this class.
     */
    fun logSubscriptionStatus(printer: Printer, status: String?) = log(printer, status)

    /** The Wi-Fi settings step of [showGuidesIfNeed] is done for [printer]: the guides go on with the notification permission. */
    fun selectPrinter(printer: Printer) = requestNotificationPermission(printer)

    /**
     * Sends one printer_subscription_status_check analytics event with the model name, the
     * connection type and the given result; showGuidesIfNeed passes "success" or "error", and a
     * null result is stored as is.
     */
    private fun log(printerStatus: Printer, result: String?) {
        val params = Bundle().apply {
            // name of device
            putString("printer_name", printerStatus.modelName)
            // network connection type
            putString("connection_type", PrinterLabels.getNetworkConnectionType(printerStatus))
            putString(
                "activate_result_information",
                result
            )
        }
        AnalyticsLogger.logEvent(
            "printer_subscription_status_check",
            params
        )
    }

    /**
     * Each branch that emits an event returns from the coroutine, so one call yields at most one
     * guide and later guides need another call. The order matters: auto ROM update config first,
     * then CPC navigation, then the subscription check, and only then the registration, Wi-Fi and
     * notification steps.
     */
    fun showGuidesIfNeed(printerStatus: Printer) {
        viewModelScope.launch {
            // check auto rom update config
            // update config if needed
            if (printerStatus is IjCsPrinterExtension) {
                // Applies only when auto ROM update is supported and its setting is 1; since it
                // runs before the CPC check, such a printer gets no other guide from this call.
                if (printerStatus.autoRomUpdateSupport && printerStatus.autoRomUpdateSetting == 1) {
                    sendEventWithPreprocess(ChatbotEvent.ShouldGetConfigForAutoRomUpdate)
                    return@launch
                }
            }
            // checkCpcNavigation suspends inside this coroutine; true means it already emitted a
            // CPC event or started the CPC support fetch, so the rest of the chain is skipped.
            if (checkCpcNavigation(printerStatus)) return@launch

            // continue the subscription status check while it is supported and not finished
            if (printerStatus is PrinterDevice &&
                printerStatus.zenleVanStatusSupport &&
                printerStatus.zenleVanStatusCheckStage != 3
            ) {
                // Stage 3 is excluded above, so only the other stages reach this point: 0 starts a
                // live activation check, 1 reports success without contacting the printer, 2 emits
                // ShowNavigateMyAccountDialog, and any other value emits nothing yet still
                // returns.
                when (printerStatus.zenleVanStatusCheckStage) {
                    0 -> {
                        sendEventWithPreprocess(ChatbotEvent.StartZenleVanStatusCheck)
                        // StartZenleVanStatusCheck is queued before this child job starts, so it
                        // always precedes the success or failure event; the activation call runs
                        // on the IO dispatcher and the result is emitted and logged back in
                        // viewModelScope.
                        guidesJob = viewModelScope.launch {
                            val isActivated = withContext(Dispatchers.IO) {
                                // ConfirmActivationAction is invoked as a function; every result
                                // other than ActivationState.Activated counts as failure.
                                ConfirmActivationAction(PrinterConnectionInfo(printerStatus))() is ActivationState.Activated
                            }
                            if (isActivated) {
                                sendEventWithPreprocess(ChatbotEvent.SuccessZenleVanStatusCheck)
                                log(printerStatus, "success")
                            } else {
                                sendEventWithPreprocess(ChatbotEvent.FailureZenleVanStatusCheck)
                                log(printerStatus, "error")
                            }
                        }
                    }

                    1 -> {
                        sendEventWithPreprocess(ChatbotEvent.SuccessZenleVanStatusCheck)
                    }

                    2 -> {
                        sendEventWithPreprocess(ChatbotEvent.ShowNavigateMyAccountDialog)
                    }
                }
                return@launch
            }

            // Decides whether ShowServiceRegistrationGuide is emitted: among non-IjCs printers
            // only PrinterDeviceInfo instances can qualify, and among IjCs printers only those
            // without subscription status support.
            var showCeL = false
            if (printerStatus !is IjCsPrinterExtension) {
                val ikkyu: Int = HomeMenuBuilder.getIkkyuLevel(printerStatus)
                if (printerStatus is PrinterDeviceInfo) {
                    val device = (printerStatus as PrinterDeviceInfo).device
                    // && binds tighter than ||, so this reads as (SSE supported and default
                    // language "zh-CN") or a non-zero ikkyu level; the guide then shows only while
                    // the printer has not yet navigated to ID registration.
                    if (device.isSSEServiceSupported && "zh-CN" == device.defaultLanguage || ikkyu != 0) {
                        showCeL =
                            !(printerStatus as PrinterDeviceInfo).hasNavigatedToIdRegistration
                    }
                }
            } else {
                if (!printerStatus.zenleVanStatusSupport) {  // not support printerActivation
                    var supportRenneRiaRegistrationNavigation = false
                    // A CLSS_Exception from the support lookup is caught and leaves the flag
                    // false, so that printer gets no registration guide.
                    try {
                        // check whether navigation to canon id registration needs or not.
                        supportRenneRiaRegistrationNavigation =
                            CLSSUtility.IsRenneRiaNavigationSupportPrinter(printerStatus.modelName)
                    } catch (e: CLSS_Exception) {
                        e.toString()
                    }

                    // The guide shows only while the navigation status is 0; checkCpcNavigation
                    // sets it to 2 for cpcSupport -1 printers unless it is already 1, which keeps
                    // this guide off for them.
                    if (supportRenneRiaRegistrationNavigation) {
                        showCeL =
                            (printerStatus as PrinterDevice).navigateToRenneRiaRegistrationStatus == 0
                    }
                }
            }

            // Of the last three steps only one runs: the registration guide, else Wi-Fi settings
            // for PrinterDevice instances that need them, else the notification step; the first
            // two leave the notification step for a later call.
            if (showCeL) {
                sendEventWithPreprocess(ChatbotEvent.ShowServiceRegistrationGuide)
            } else if (printerStatus is PrinterDevice && FenvoriaCommandUtil.needsWifiSettings(
                    printerStatus
                )
            ) {
                sendEventWithPreprocess(ChatbotEvent.ShouldGetWifiSettings)
            } else {
                // check notification permissions
                requestNotificationPermission(printerStatus)
            }
        }
    }

    /**
     * Final step of the guide chain: it either emits ShowNotificationPermissionRequest with the
     * preprocess marker and returns, or falls through to AllGuidesAreShown.
     */
    fun requestNotificationPermission(printerStatus: Printer) {
        // The request is considered only for PrinterDevice or PrinterDeviceInfo, not for a
        // PrinterDevice under China locale, and not for a PrintDevice whose pdrID is "7"; for
        // example a PrinterDeviceInfo that is not a PrinterDevice or PrintDevice passes whatever
        // the locale.
        val withRequestChinaNotification =
            (printerStatus is PrinterDevice ||
                    printerStatus is PrinterDeviceInfo
                    ) &&
                    (!(printerStatus is PrinterDevice) || !ServerUrls.isChinaLocale()) &&
                    (!(printerStatus is PrintDevice) || (printerStatus as PrintDevice).pdrID != "7")
        // the notification permission has to be requested from API 33 on
        if (withRequestChinaNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // require throws IllegalArgumentException when
            // PrintIntentHelper.hasRequestedPermissions returns false, so on API 33 and up the
            // method then ends with an exception instead of an event.
            require(
                PrintIntentHelper.hasRequestedPermissions(
                    MyApplication.getAppContext(),
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                )
            )
            val context = MyApplication.getAppContext()
            if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                // The stored flag defaults to false when absent; the request is emitted when it is
                // false or skipNotificationPermissionDialog is set, and only the first time in the
                // process.
                val notificationPermitted =
                    context.getSharedPreferences("notificationPermission", Context.MODE_PRIVATE)
                        .getBoolean("keyNotificationPermission", false)

                if (!notificationPermitted || skipNotificationPermissionDialog) {
                    if (!isNotificationPermissionRequested) {
                        isNotificationPermissionRequested = true
                        sendEventWithPreprocess(ChatbotEvent.ShowNotificationPermissionRequest)
                        return
                    }
                }
            }
        }
        // Reached whenever no request was emitted, for example when the permission is granted, the
        // API level is below 33 or the request was already made once; it is queued without the
        // preprocess marker.
        sendEvent(ChatbotEvent.AllGuidesAreShown)
    }

    /**
     * Returns true when it emitted a CPC event or started the CPC support fetch, which stops
     * showGuidesIfNeed; non-IjCs printers and cpcSupport values other than 1, 2 and -1 give false.
     */
    suspend fun checkCpcNavigation(printer: Printer): Boolean {
        // check cpc
        if (printer !is IjCsPrinterExtension) return false

        // A fresh PrinterRegistrar is built on each call; it persists printer changes below and is
        // handed to enableCpcForPrinter.
        val printerRegistrar =
            SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
        when ((printer).cpcSupport) {
            1 -> {
                // For cpcSupport 1 a catalog refresh comes first, but only once per MAC address as
                // tracked in CpcList.cpcList and only when CatalogVersionChecker reports an update
                // is needed; the method then returns whatever enableCpcForPrinter returns, without
                // reaching the navigation states.
                if (!CpcList.cpcList.contains((printer).macAddress)
                    && CatalogVersionChecker(
                        cpcPreferences
                    ).isCatalogUpdateNeeded(
                        printer
                    )
                ) {
                    return enableCpcForPrinter(printer, printerRegistrar)
                }

                // cpcNavigationState values 0, 1 and 3 are handled; any other value falls through
                // and the method returns false.
                when ((printer).cpcNavigationState) {
                    0 -> {
                        (printer).cpcNavigationState = 1
                        printer.cpcNavigationDate = LocalDate.now().toString()
                        printerRegistrar.register(printer)
                        if (printer.pdrID == "4") {
                            viewModelScope.launch {
                                sendEventWithPreprocess(ChatbotEvent.StartCpcNavigationChatbot)
                            }
                        } else {
                            sendEventWithPreprocess(ChatbotEvent.StartCpcNavigation)
                        }
                        return true
                    }

                    1 -> {
                        // Repeats the navigation once 30 days have passed: with the stamped date
                        // as day D, !isBefore makes the event fire from day D+30 onward.
                        // LocalDate.parse expects the ISO form written by the state 0 branch, and
                        // pdrID "4" printers never take this path.
                        if (printer.pdrID != "4" && !LocalDate.now().isBefore(LocalDate.parse(printer.cpcNavigationDate).plusDays(30))) {
                            sendEvent(ChatbotEvent.StartCpcNavigationAfterPeriod)
                            return true
                        }
                    }

                    3 -> {
                        // Acts once per registration: registered is cleared before dispatching,
                        // and for CLOUD or ENHANCED_SCAN the session is cleared and ContinueCloud
                        // or ContinueEnhancedScan is emitted; any other session is left as is and
                        // the method returns false.
                        if (CpcState2.registered) {
                            CpcState2.registered = false
                            when (CpcState2.session) {
                                AccessTokenHolder.CLOUD -> {
                                    CpcState2.session = null
                                    sendEvent(ChatbotEvent.ContinueCloud)
                                    return true
                                }

                                AccessTokenHolder.ENHANCED_SCAN -> {
                                    CpcState2.session = null
                                    sendEvent(ChatbotEvent.ContinueEnhancedScan)
                                    return true
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }

            2 -> {
                    // Unlike cpcSupport 1, there is no CpcList check here, so the refresh starts
                    // whenever CatalogVersionChecker reports an update is needed.
                    if (CatalogVersionChecker(
                            cpcPreferences
                        ).isCatalogUpdateNeeded(
                            printer
                        )
                    ) {
                        return enableCpcForPrinter(printer, printerRegistrar)
                    }
            }

            -1 -> {
                // Refreshes when the MAC is not yet in CpcList, the default catalog version is not
                // "-1" and its integer part is at most 1: "1.9" gives 1 and passes, "2.0" fails,
                // and a non-numeric string becomes 0 and passes, the reverse of the test in
                // isSupportCpcVersion.
                if (!CpcList.cpcList.contains((printer).macAddress)
                    && ((CpcConstants.defaultCatalogVersion != "-1") && ((CpcConstants.defaultCatalogVersion.toDoubleOrNull()
                        ?: 0.0).toInt() <= 1))
                ) {
                    return enableCpcForPrinter(printer, printerRegistrar)
                }
                // Otherwise the registration navigation status is set to 2 on the in-memory
                // printer unless it is 1; nothing in this branch persists it.
                if (printer.navigateToRenneRiaRegistrationStatus != 1) printer.navigateToRenneRiaRegistrationStatus = 2
            }
        }
        return false
    }

    /**
     * Returns false with no side effects when the fetch does not start. Otherwise it records the
     * MAC in CpcList so the cpcSupport 1 and -1 branches skip later refreshes, emits
     * StartCpcGetSupport, and in a separate job persists the printer and then emits
     * FinishGetCpcSupportAndRequestValuateGuides, which therefore always follows the start event.
     */
    suspend fun enableCpcForPrinter(printerStatus: IjCsPrinterExtension, printerRegistrar: PrinterRegistrar): Boolean {
        val started = FetchCpcVersionService(printerRegistrar).fetchAndUpdateCpcSupportsStatus()
        if (!started) return false
        CpcList.cpcList.add(printerStatus.macAddress)
        sendEvent(ChatbotEvent.StartCpcGetSupport)
        guidesJob = viewModelScope.launch {
            printerRegistrar.register(printerStatus)
            sendEvent(ChatbotEvent.FinishGetCpcSupportAndRequestValuateGuides)
        }
        return true
    }

    /**
     * Resumes the current launch after the step named by stepName, or after the stored name when
     * stepName is null; it does nothing when no launch is in progress. When the resulting name is
     * null the run ends at once with NoOperation, which handleLaunchResult treats as the end of
     * the session.
     */
    fun continueChatbotLaunchCheck(
        printerStatus: Printer,
        stepName: String? = null,
        error: ErrorCodeArgs? = null,
        isContinuation: Boolean = false,
    ) {
        val request = currentLaunchState ?: return
        if (stepName != null) {
            request.lastChatbotLaunchStepName = stepName
        }
        val printerRegistrar =
            SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
        // Compared after stepName may have overwritten the stored name, so continuing after
        // "AgreementCheck" tells the factory that the agreement check is not required.
        val isAgreementCheckRequired = request.lastChatbotLaunchStepName != "AgreementCheck"
        val launchFlow = LaunchRequest(
            ChatbotLaunchOrchestrator(),
            ChatbotStepFactory(
                CpcSupportCheckStep(),
                GetErrorCodeStep(),
                ScenarioTypeCheckStep(),
                AgreementCheckStep(),
                CpcRegistrationCheckStep(),
                ChatEligibilityCheckStep(),
                UpdateAccessTokenStep(),
                printerStatus,
                printerRegistrar,
                isAgreementCheckRequired,
                error,
                isContinuation
            )
        )

        // The orchestrator run and handleLaunchResult both execute on the IO dispatcher; events
        // still reach the state because MutableStateFlow.update applies each change atomically.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val startStepName = request.lastChatbotLaunchStepName
                val result = if (startStepName != null) {
                    val steps = launchFlow.stepFactory.buildSteps(request, ChatStep.AfterStep(startStepName))
                    launchFlow.orchestrator.run(steps, request, dialogListener)
                } else {
                    Step.Finish(Command.NoOperation)
                }
                handleLaunchResult(printerStatus, result)
            }
        }
    }

    /**
     * Starts a launch from the first step with the agreement check always required and
     * isContinuation false. The new session, which records the trigger for analytics, replaces
     * currentLaunchState synchronously before the coroutine starts, so later continuations use it.
     */
    fun startLaunchRequest(
        printerStatus: Printer,
        trigger: HomeTrigger,
        error: ErrorCodeArgs? = null,
    ) {
        val printerRegistrar =
            SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
        val launchFlow = LaunchRequest(
            ChatbotLaunchOrchestrator(),
            ChatbotStepFactory(
                CpcSupportCheckStep(),
                GetErrorCodeStep(),
                ScenarioTypeCheckStep(),
                AgreementCheckStep(),
                CpcRegistrationCheckStep(),
                ChatEligibilityCheckStep(),
                UpdateAccessTokenStep(),
                printerStatus,
                printerRegistrar,
                true,
                error,
                false
            )
        )
        val request = ChatbotLaunchSession()
        request.lastChatbotLaunchStepName = null
        request.lastChatbotLaunchTrigger = trigger
        currentLaunchState = request

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val steps = launchFlow.stepFactory.buildSteps(request, ChatStep.FirstStep)
                val result = launchFlow.orchestrator.run(steps, request, dialogListener)
                handleLaunchResult(printerStatus, result)
            }
        }
    }

    /**
     * Maps a finished orchestrator run to events: Next results show a UI effect and keep the
     * session for a later continuation, NextWithErrorCode re-enters the chain, and Error or Finish
     * results log analytics from the session's trigger and then end the session.
     */
    private fun handleLaunchResult(
        printerStatus: Printer,
        result: Step
    ) {
        when (result) {
            is Step.Next -> {
                when (val status = result.next) {
                    is UiEffect.ShowPrinterErrorDialog -> {
                        // The flow start is logged with the HomeError trigger, whatever trigger
                        // the session recorded.
                        AnalyticsLogger.logInAppChatbotFlowStart(printerStatus, HomeTrigger.HomeError)
                        sendEvent(ChatbotEvent.ShowPrinterErrorDialog(status.errorCodeArgs))
                    }
                    UiEffect.ShowAbpUpdated -> sendEvent(ChatbotEvent.OpenAbpActivityForPPUpdate)
                    UiEffect.ShowAbpNotUpdated -> sendEvent(ChatbotEvent.OpenAbpActivityForNotPPUpdate)
                    UiEffect.ShowCpcRegistrationGuide -> sendEvent(ChatbotEvent.ShowChatbotCpcNavigationDialog)
                    UiEffect.ShowIllegalTankDetectedDialog -> sendEvent(ChatbotEvent.ShowIllegalTankDetectedDialog)
                }
            }

            is Step.NextWithErrorCode -> {
                // Only the ScenarioTypeCheck effect is handled: the chain resumes after that step
                // with the error arguments, in a new coroutine, while the session stays set.
                when (result.next) {
                    ErrorCodeEffect.ScenarioTypeCheck ->
                        continueChatbotLaunchCheck(printerStatus, "ScenarioTypeCheck", result.errorCodeArgs)
                }
            }

            is Step.Error -> {
                // Each error logs "failure" with a reason, "cpc_not_support" for CpcNotSupport,
                // "not_support_firm_version" for FirmwareUpdateRequired and "other_error" for the
                // rest; logging happens before the session is cleared below, since the trigger is
                // read from it.
                when (result.error) {
                    FlowError.CpcNotSupport -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "cpc_not_support", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowCpcNotSupportDialog)
                    }
                    FlowError.AbpDownloadFailed -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowAbpDownloadErrorDialog)
                    }
                    FlowError.AbpParseFailed -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowAbpParseErrorDialog)
                    }
                    FlowError.CpcGetPrinterListFailed -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowCpcGetPrinterListFailedDialog)
                    }
                    FlowError.TokenUpdateFailedInCpcRegistrationCheckStep -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowTokenUpdateFailedInCpcRegistrationCheckStepDialog)
                    }
                    FlowError.EligibilityCheckFailed -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowEligibilityCheckFailedErrorDialog)
                    }
                    FlowError.FirmwareUpdateRequired -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "not_support_firm_version", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowFirmwareUpdateRequiredErrorDialog)
                    }
                    FlowError.NotificationTapError -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowNotificationErrorDialog)
                    }
                    FlowError.TokenUpdateFailed -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "failure", "other_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowTokenUpdateFailedDialog)
                    }
                }
                // the launch flow ends here
                currentLaunchState = null
            }

            is Step.Finish -> {
                when (val action = result.finish) {
                    is Command.OpenChat -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "success", null, it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.OpenChat(action.modelName, action.deviceId, action.pdrId))
                    }

                    Command.OpenOldChat -> {
                        // The printer type is ERROR unless the checker supports the printer, it is
                        // a PrinterDevice and its pdrID is "1"; then it is business when the model
                        // is in the cached BijList, multifunction when HomeMenuBuilder reports a
                        // scanner, and single-function otherwise.
                        val printerType = if (!ChatbotPrinterTypeChecker(printerStatus).isSupported()) {
                            ChatbotPrinterTypeChecker.PrinterType.ERROR
                        } else if (printerStatus !is PrinterDevice) {
                            ChatbotPrinterTypeChecker.PrinterType.ERROR
                        } else if (printerStatus.pdrID == "1") {
                            val bijList = ChatbotDataCache.chatbotData?.JP?.BijList
                            if (bijList != null && bijList.contains(printerStatus.modelName)) {
                                ChatbotPrinterTypeChecker.PrinterType.BusinessIjPrinterForJp
                            } else if (HomeMenuBuilder.hasScanner(printerStatus)) {
                                ChatbotPrinterTypeChecker.PrinterType.MultipleFunctionIjPrinterForJp
                            } else {
                                ChatbotPrinterTypeChecker.PrinterType.SingleFunctionIjPrinterForJp
                            }
                        } else {
                            ChatbotPrinterTypeChecker.PrinterType.ERROR
                        }
                        val url = when (printerType) {
                            ChatbotPrinterTypeChecker.PrinterType.BusinessIjPrinterForJp ->
                                ChatbotDataCache.chatbotData?.JP?.BijUrl
                            ChatbotPrinterTypeChecker.PrinterType.MultipleFunctionIjPrinterForJp ->
                                ChatbotDataCache.chatbotData?.JP?.MfpUrl
                            ChatbotPrinterTypeChecker.PrinterType.SingleFunctionIjPrinterForJp ->
                                ChatbotDataCache.chatbotData?.JP?.SfpUrl
                            ChatbotPrinterTypeChecker.PrinterType.ERROR -> "ERROR"
                        }
                        // A type of ERROR or a missing cached URL emits nothing; this branch logs
                        // no analytics result.
                        if (url != null && url != "ERROR") {
                            // The URI is stored on the ShowChatbotPage singleton, shared by every
                            // emission of that event, so a later OpenOldChat replaces the URI that
                            // an earlier queued event refers to.
                            ChatbotEvent.ShowChatbotPage.chatbotUrl.uri = Uri.parse(url)
                            sendEvent(ChatbotEvent.ShowChatbotPage)
                        }
                    }

                    Command.OpenPrinterDetail -> sendEvent(ChatbotEvent.ShouldStartPrinterDetail)

                    is Command.ShowWebManualHomeError -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "other_guide", "open_web_manual", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowWebManualHomeError(action.errorCodeArgs))
                    }

                    is Command.ShowWebManualNotificationError -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "other_guide", "open_web_manual", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowWebManualNotificationError(action.errorCode))
                    }

                    Command.ShowErrorAlreadyResolvedDialog -> {
                        currentLaunchState?.let {
                            AnalyticsLogger.logInAppChatbotFlowResult(printerStatus, "other_guide", "resolved_error", it.lastChatbotLaunchTrigger)
                        }
                        sendEvent(ChatbotEvent.ShowErrorAlreadyResolvedDialog)
                    }

                    // Emits nothing, yet the session is still cleared below.
                    Command.NoOperation -> {}
                }
                // the launch flow ends here
                currentLaunchState = null
            }
        }
    }

    /**
     * Appends in one atomic update; duplicates are kept and order follows call order.
     */
    fun sendEvent(event: ChatbotEvent) {
        _uiState.update { it.copy(events = it.events + event) }
    }

    /**
     * Queues PreprocessForUi directly before the event in the same update, so the two always
     * arrive together; for example an empty list with StartCpcNavigation becomes [PreprocessForUi,
     * StartCpcNavigation].
     */
    fun sendEventWithPreprocess(event: ChatbotEvent) {
        _uiState.update { it.copy(events = it.events + ChatbotEvent.PreprocessForUi + event) }
    }

    /**
     * Mutable holder for the chatbot page URI, set through ShowChatbotPage before that event is
     * sent.
     */
    data class ChatbotUrl(var uri: Uri? = null)

    /**
     * events grows in emission order through sendEvent and sendEventWithPreprocess; gettingAbp
     * defaults to false and is not changed in this class.
     */
    data class UiState(
        val events: List<ChatbotEvent> = emptyList(),
        val gettingAbp: Boolean = false,
    )

    /**
     * Cases without data are data objects, so repeated emissions are the same instance; the data
     * classes carry the arguments for the dialog, manual page or chat they request.
     */
    sealed class ChatbotEvent {
        data object ShowChatbot: ChatbotEvent()
        data object ShowChatbotPage: ChatbotEvent() {
            val chatbotUrl = ChatbotUrl()
        }
        data object ShowChatbotMinimalized: ChatbotEvent()
        data object CloseChatbotIcon: ChatbotEvent()
        data object OpenChatbotIcon: ChatbotEvent()
        data object ShowErrorAlreadyResolvedDialog: ChatbotEvent()
        data object ShowFirmwareUpdateRequiredErrorDialog: ChatbotEvent()
        data object ShowIllegalTankDetectedDialog: ChatbotEvent()
        data object ShowCommonProgressDialog: ChatbotEvent()
        data object DismissCommonProgressDialog: ChatbotEvent()
        data object NotShowChatbot: ChatbotEvent()
        data object ShowServiceRegistrationGuide: ChatbotEvent()
        data object ShowEligibilityCheckFailedErrorDialog: ChatbotEvent()
        data object ShowCpcGetPrinterListFailedDialog: ChatbotEvent()
        data object StartCpcGetSupport : ChatbotEvent()
        data object FinishCelGetSupport : ChatbotEvent()
        data object ShowCpcNotSupportDialog: ChatbotEvent()
        data object ShowTokenUpdateFailedDialog: ChatbotEvent()
        data object ShowChatbotCpcNavigationDialog: ChatbotEvent()
        data object ShowNavigateMyAccountDialog: ChatbotEvent()
        data object ContinueEnhancedScan: ChatbotEvent()
        data object ContinueCloud: ChatbotEvent()
        data object ShouldGetWifiSettings: ChatbotEvent()
        data object StartZenleVanStatusCheck: ChatbotEvent()
        data object SuccessZenleVanStatusCheck: ChatbotEvent()
        data object FailureZenleVanStatusCheck: ChatbotEvent()
        data object ShouldStartPrinterDetail: ChatbotEvent()
        data object ShouldGetConfigForAutoRomUpdate: ChatbotEvent()
        data object OpenAbpActivityForPPUpdate: ChatbotEvent()
        data object OpenAbpActivityForNotPPUpdate: ChatbotEvent()
        data object ShowAbpDownloadErrorDialog: ChatbotEvent()
        data object ShowAbpParseErrorDialog: ChatbotEvent()
        data object ShowNotificationPermissionRequest: ChatbotEvent()

        /**
         * errorCodeArgs comes from the launch effect and may be null.
         */
        data class ShowPrinterErrorDialog(val errorCodeArgs: ErrorCodeArgs?) : ChatbotEvent()
        data class OpenChat(
            val modelName: String,
            val deviceId: String,
            val pdrId: String?
        ) : ChatbotEvent()

        data object StartCpcNavigationChatbot : ChatbotEvent()
        data object ShowNotificationErrorDialog: ChatbotEvent()
        data object StartCpcNavigationCel : ChatbotEvent()
        data object FinishGetCpcSupportAndRequestValuateGuides : ChatbotEvent()
        data object AllGuidesAreShown : ChatbotEvent()

        data object ShowCvBalloon: ChatbotEvent()
        data object ShowNormalBalloon: ChatbotEvent()
        data object DismissNormalBalloon: ChatbotEvent()
        data object DismissCvBalloon: ChatbotEvent()
        data class ShowWebManualNotificationError(val errorCode: String) : ChatbotEvent()
        /**
         * Defaults to the rom_update string resource id.
         */
        data class ShowRecommendAppVersionUpdateDialog(
            @StringRes val functionNameResId: Int = R.string.rom_update
        ) : ChatbotEvent()

        data object StartCpcNavigation : ChatbotEvent()
        data class ShowWebManualHomeError(val errorCodeArgs: ErrorCodeArgs?) : ChatbotEvent()
        data object ShouldInitViews : ChatbotEvent()
        data object ShouldFixPrinterNetworkAfterCheckPrinterStatus : ChatbotEvent()

        data object ShouldFixPrinterNetworkAfterCheckActivation : ChatbotEvent()
        data object ShowTokenUpdateFailedInCpcRegistrationCheckStepDialog : ChatbotEvent()
        /**
         * Queued only by sendEventWithPreprocess, directly ahead of another event.
         */
        data object PreprocessForUi : ChatbotEvent()
        /**
         * Emitted by checkCpcNavigation once 30 days have passed since the stamped navigation
         * date.
         */
        data object StartCpcNavigationAfterPeriod : ChatbotEvent()
    }

    /**
     * Inner class so it can reach sendEvent; it maps the orchestrator's show and dismiss calls to
     * the common progress dialog events, queued without the preprocess marker and called from the
     * IO dispatcher during runs.
     */
    private inner class ChatbotDialogListener : ChatbotDialog {
        override suspend fun show() : Unit = sendEvent(ChatbotEvent.ShowCommonProgressDialog)
        override suspend fun dismiss() = sendEvent(ChatbotEvent.DismissCommonProgressDialog)
    }

    class ViewModelFactory(
        private val chatbotUiStatusRepository: ChatbotUiStatusHolder
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SelectFragmentViewModel(chatbotUiStatusRepository) as T
        }
    }
}
