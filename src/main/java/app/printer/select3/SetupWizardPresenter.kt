/*
 * Runs a printer Wi‑Fi setup wizard as a presenter. The attached SetupView forwards lifecycle,
 * dialog and button callbacks here. The presenter answers either by calling view methods directly
 * or by appending ViewEvent objects to a StateFlow list that the view collects. A setup run goes
 * through connectionManager: its commandSender, guarded by its lock, is built in
 * createSetupConnection, sent a ConnectSetupAction in startSetupConnection and a
 * DetectVersionAction in verifyAndStartSetup, and torn down by cancelSetupConnection. When the
 * printer accepts the network settings, onSetupResult moves to startSetupRegistration, whose
 * RegistrationCallback logs the outcome and shows the result screens. Boolean flags shared across
 * callbacks decide which branch each lifecycle callback takes, so the order in which the view
 * fires callbacks matters.
 */
package app.printer.select3

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.analytics.AnalyticsLogger
import base.TaskContext
import app.consent.SecurePrefs
import app.cpc.navigation.CpcDelayedAction
import app.eula.ActionRunnable
import app.net.NetUtils
import app.net.NetworkBinder
import app.net.NetworkUtils
import app.net.WakeLockController
import app.notification.action.DeferredTask
import printer.Printer
import app.printer.model.SupportedModelChecker
import app.printer.notify.PrinterSettings
import app.printer.notify.SingleUseGate
import printer.registration.PrinterRegistrar
import app.printer2.PrinterRegistrar2
import app.printer3.ConnectionUrlTask
import app.printer3.DialogStateRunnable
import app.printer3.PrinterViewUpdateTask
import app.printer3.RestoreGuideUtils
import app.printer3.ScrollStateTask
import app.tasks3.NetworkHelper
import app.tasks3.PrinterStatusMonitor
import app.tasks3.SetupWaitTask
import app.ui.handlers.RemoteUiRetryTask
import app.ui.handlers.RemoteUiRunnable
import app.view.SetupController
import app.view.SetupView
import app.webarchive.SharedInstanceHolder
import app.webarchive.WifiSetupNotifier
import app.wifisetup.WifiHelper
import app.wifisetup.WifiNetworkRequester
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ConnectSetupAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.DetectVersionAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.FinishSetupAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import wifi.setup.ApScanner
import wifi.setup.SetupCommandSender
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * setupDevice may be null at construction, but most setup paths fail a check or throw when it is,
 * so callers must supply it (or set it through onDeviceUpdated) before a setup run starts.
 */
class SetupWizardPresenter(
    var currentPhase: Int,
    var isAutoSetup: Boolean,
    var setupType: Int,
    var setupDevice: ApKey?,
    val reportSetupResult: Boolean,
    var currentSsid: String?,
    val printerManagerApplicationService: PrinterRegistrar,
    val resumeOnStart: Boolean,
) : SetupController() {
    /**
     * Computed once from the constructor value. onDeviceUpdated later replaces setupDevice without
     * updating this flag, so showSetupDeviceScreen keeps branching on whether a device was present
     * at construction.
     */
    val hasSetupDevice: Boolean = (setupDevice != null)
    val analytics: PrinterSettings = PrinterSettings.getInstance()
    /**
     * Copied to the system clipboard by action 0 in onActionSelected. Within this class it is only
     * read, so it holds whatever an outside caller assigned, or null.
     */
    var clipboardText: String? = null
    var ssidText: String? = null
    val appContext: Context = MyApplication.getAppContext().applicationContext
    var isAutoConnecting: Boolean = false
    var isSetupAborted: Boolean = false
    var isWifiSetupStarted: Boolean = false
    var targetSsid: String? = null
    /**
     * -1 means no access point is chosen. onSelectIndex and selectSavedAccessPoint set it.
     * onPasswordEntered, connectSelectedAccessPoint, onSsidSuggestion and infra registration index
     * accessPoints with it unchecked, so they need a prior selection.
     */
    var selectedIndex: Int = -1
    /**
     * Candidate networks shown to the user and indexed by selectedIndex. Several readers use !!,
     * so those paths require the list to be set first.
     */
    var accessPoints: Array<ApInfo>? = null
    var isSecureNetwork: Boolean = false
    /**
     * Written with different values by the guide, final-retry, device and unsupported branches. It
     * is never read inside this class.
     */
    var screenStep: Int = -1
    var isOtherMethodGuide: Boolean = false
    var isFinalRetry: Boolean = false
    var isFirstDisplay: Boolean = true
    var isConnectionPending: Boolean = false
    var printerModel: String? = null
    var userPassword: String? = null
    var isSetupFinished: Boolean = false
    /**
     * The event list only grows here: every update copies the list with one event appended, so a
     * collector has to track which events it already handled. update re-runs its lambda when
     * another thread changed the value in between, so concurrent appends are not lost.
     */
    val stateFlow: MutableStateFlow<List<ViewEvent>> = MutableStateFlow(emptyList())
    val events: StateFlow<List<ViewEvent>> = stateFlow.asStateFlow()
    var isOtherDeviceType: Boolean = false
    var isPermissionRequested: Boolean = false
    var isFinished: Boolean = false
    var isReservedAp: Boolean = false
    /**
     * Replaced rather than reused in onWifiConnectRequested, because a cancelled java.util.Timer
     * throws IllegalStateException when asked to schedule again.
     */
    var timer: Timer = Timer()
    val isWaitingTargetSsid = AtomicBoolean(false)
    /**
     * waitController runs the scan task from startRegistrationWait. dispatchQueue runs the
     * SSID-join poll from onWifiConnectRequested. onBackground cancels all three monitors together
     * while isReturnToAp is set.
     */
    val waitController = ApScanner()
    val timeoutQueue = PrinterStatusMonitor()
    val dispatchQueue = PrinterStatusMonitor()
    val retryQueue = PrinterStatusMonitor()
    var isBackgroundLogged: Boolean = false
    var isWaitingConnect: Boolean = false
    var isRetrying: Boolean = false
    var isSavedCredential: Boolean = false
    var isReturnToAp: Boolean = false
    var isDeferredStart: Boolean = false
    var isWifiUnavailable: Boolean = false
    /**
     * Threshold for every signal check. Levels below 5 count as weak, for example level 4 from
     * calculateSignalLevel with 10 levels leads to the weak-signal dialog, and level 5 proceeds.
     */
    val minSignalLevel = 5

    /**
     * Fills currentSsid from the connected Wi‑Fi when none was passed. Every double-quote
     * character is removed, so a reported "Home" becomes Home, and any quote inside the name is
     * dropped as well.
     */
    init {
        if (currentSsid == null) {
            currentSsid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
            if (currentSsid != null) {
                currentSsid = currentSsid!!.replace("\"", "", false)
            }
        }
    }

    /**
     * Requests the view turns into dialogs or service changes. Data objects carry nothing, and
     * data classes carry what the dialog shows, such as the SSID, password, failure code or
     * processing phase.
     */
    abstract class ViewEvent {
        data object RedisplaySuitableEnterPasswordDialog : ViewEvent()
        data object ShowAbpScreenByPpUpdate : ViewEvent()
        data object ShowAbpScreenByPrinterStatus : ViewEvent()
        data class ShowAccessPointRecommendationDialog(val ssid: String) : ViewEvent()
        data class ShowAccessPointsDialog(val accessPoints: Array<ApInfo>, val showsDirectSetupNavigationButton: Boolean) : ViewEvent()
        data object ShowBadIntensityPrinterAndRouterDialog : ViewEvent()
        data object ShowCellularSettingErrorDialog : ViewEvent()
        data object ShowCheckNetworkPrinterDialog : ViewEvent()
        data object ShowCheckNetworkPrinterOnlyDialog : ViewEvent()
        data object ShowCheckNetworkPrinterOnlyContinueDialog : ViewEvent()
        data object ShowCommunicationDialog : ViewEvent()
        data object ShowConfirmWifiRouterDialog : ViewEvent()
        data class ShowConfirmWifiSettingDialog(val ssid: String) : ViewEvent()
        data object ShowDirectSetupNavigationDialog : ViewEvent()
        data object ShowImprovementDialog : ViewEvent()
        data object ShowNavigateSetupManualForV615MDialog : ViewEvent()
        data object ShowNoAccessPointsWereFoundDialog : ViewEvent()
        data class ShowOtherConnectionMethodUsingWifiRouterDialog(val isFirstDisplay: Boolean) : ViewEvent()
        /**
         * verifyAndStartSetup passes phase 2 for setupType 0 and 3 otherwise. isCancelable stays
         * false unless a caller overrides it.
         */
        data class ShowProcessingDialog(val isCancelable: Boolean = false, val phase: Int) : ViewEvent()
        data class ShowRequestDirectConnectionDialog(val ssid: String, val password: String) : ViewEvent()
        data class ShowRequestWifiConnectionDialog(val ssid: String) : ViewEvent()
        data class ShowSavedSsidConnectConfirmDialog(val ssid: String) : ViewEvent()
        data object ShowSearchingCheckIntensityWaitDialog : ViewEvent()
        data class ShowSetupFailureDialog(val result: Int, val setupType: Int) : ViewEvent()
        data object ShowSetupModeConfirmationDialog : ViewEvent()
        data object ShowWaitingDialog : ViewEvent()
        data object ShowWifiRouterConfirmationDialog : ViewEvent()
        data object StartForeground : ViewEvent()
        data object StopForeground : ViewEvent()
    }

    /**
     * Null while detached. Most handlers dereference it with !!, so they must only run between
     * attach and detach. RegistrationCallback and the result callback in createSetupConnection
     * check for null first and do nothing after detach.
     */
    var view: SetupView? = null

    /**
     * Throws ClassCastException if the supplied context is not a SetupView.
     */
    override fun attach(view: TaskContext) {
        this@SetupWizardPresenter.view = view as SetupView
    }

    /**
     * When a connect wait is in progress, frees the wake lock and stops scanning and the setup
     * sender. Otherwise these would outlive the view. StopForeground is queued either way before
     * the view is dropped.
     */
    override fun detach() {
        if (isWaitingConnect) {
            WakeLockController.getInstance(MyApplication.getAppContext()).release()
            waitController.cancel()
            cancelSetupConnection()
        }
        stateFlow.update { it + ViewEvent.StopForeground }
        view = null
    }

    /**
     * Inclusive 0 to 49. An access point whose signal level falls inside it gets the bad-intensity
     * dialog in onSelectIndex; 30 shows the dialog, while 50 or a negative level connects at once.
     */
    val validRange = 0..49

    /**
     * Any scan and any setup sender are stopped first, so each phase starts with no command in
     * flight. Phase 4 is the one handled phase that logs no screen name.
     */
    override fun onSetupPhase(setupType: Int) {
        waitController.cancel()
        cancelSetupConnection()
        when (setupType) {
            0 -> AnalyticsLogger.logScreenView("WiFiSetup")
            1 -> AnalyticsLogger.logScreenView("PrepareConnection")
            2 -> AnalyticsLogger.logScreenView("TapConnectButton")
            3 -> AnalyticsLogger.logScreenView("LaunchAndConnectCLSU")
            5 -> AnalyticsLogger.logScreenView("SetupExecution")
        }

        this.currentPhase = setupType

        when (setupType) {
            5 -> {
                // A deferred start requested through onDeferredStart while returning to the access
                // point is consumed once here, skipping the auto-mode connection check.
                if (isReturnToAp && isDeferredStart) {
                    isDeferredStart = false
                    startSetupConnection()
                    return
                }

                var needsConnection = false
                if (isAutoSetup) {
                    val wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val wifiInfo = wifiManager.connectionInfo
                    // Connection is needed when there is no connection info or the supplicant has
                    // not reached COMPLETED. For example, state SCANNING only builds the sender
                    // and hides the loading view instead of sending the connect action.
                    needsConnection = !(wifiInfo != null && wifiInfo.supplicantState == SupplicantState.COMPLETED)
                }

                if (needsConnection) {
                    createSetupConnection()
                    view!!.hideSetupLoading()
                    return
                }
                startSetupConnection()
            }

            // Phase 4 starts the scan wait used while the printer is being registered.
            4 -> startRegistrationWait()
        }
    }

    /**
     * Guide mode changes later behaviour. cancelSetupConnection cancels without interruption and
     * keeps the error view. onBackground returns early, and onStop re-shows the setup panel.
     */
    override fun onOtherMethodRequested() {
        isOtherMethodGuide = true
        screenStep = 6
        view!!.setSetupFlag(4, false)
        cancelSetupConnection()
        logSetupResult(null, null, "guide_other_connection_method", null, null)
    }

    /**
     * StopForeground is always queued first. A pending connect wait is kept while returning to the
     * access point; otherwise the wait flag or the retry flag is cleared and connectionManager
     * retries once.
     */
    override fun onStop(finishing: Boolean) {
        stateFlow.update { it + ViewEvent.StopForeground }
        if (isWaitingConnect) {
            if (isReturnToAp) return

            isWaitingConnect = false
            connectionManager.retry()
            return
        }
        if (isRetrying) {
            isRetrying = false
            connectionManager.retry()
            return
        }

        // The wake lock is taken before the finishing check, so it is held on both paths.
        // onBackground releases it, and detach releases it when a connect wait was active.
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire()
        if (finishing) {
            synchronized(setupExecutor) {
                setupExecutor.cancel()
            }
            return
        }
        // Restarts the registration scan that onBackground cancelled. The guide and final-retry
        // modes re-show their panel or dialog.
        if (currentPhase == 4) {
            startRegistrationWait()
        }
        if (isOtherMethodGuide) {
            view!!.showSetupPanel()
        }
        if (isFinalRetry) {
            stateFlow.update { it + ViewEvent.ShowOtherConnectionMethodUsingWifiRouterDialog(isFirstDisplay) }
        }
    }

    /**
     * The running check sits under the scanner's lock, so calls from onSetupPhase(4) and onStop
     * start at most one scan task. Setting isPermissionRequested lets onSummaryRequested show the
     * summary later.
     */
    fun startRegistrationWait() {
        val callback = ScanCallback(this)
        synchronized(waitController) {
            if (!waitController.isRunning()) {
                waitController.start2(ApScanner.ScanTask(callback))
            }
        }
        isPermissionRequested = true
    }

    /**
     * Only while auto-connecting and not aborted, pending or finished. The cls_background event is
     * logged once per presenter, because isBackgroundLogged is never reset here. For example,
     * setupType 1 with no MDL value in printerModel logs connection_type direct and printer_name
     * none.
     */
    override fun onBackground() {
        if (isAutoConnecting && !isSetupAborted && !isConnectionPending && !isFinished) {
            if (!isBackgroundLogged) {
                val str = when (setupType) {
                    0 -> "infra"
                    1 -> "direct"
                    else -> null
                }
                val extractValue = NetUtils.extractValue(printerModel, "MDL")
                val bundle = Bundle()
                if (str != null && !str.isEmpty()) {
                    bundle.putString("connection_type", str)
                }
                if (extractValue != null && !extractValue.isEmpty()) {
                    bundle.putString("printer_name", extractValue)
                } else {
                    bundle.putString("printer_name", "none")
                }
                AnalyticsLogger.logEvent("cls_background", bundle)
                this.isBackgroundLogged = true
            }
            stateFlow.update { it + ViewEvent.StartForeground }
        }

        // A connect wait or retry keeps the wake lock and scan alive. Otherwise both are released,
        // and the return-to-AP monitors are cancelled. The guide and final-retry modes stop there,
        // and a cancelled pending connection shows the detail page, which requires setupDevice.
        if (isWaitingConnect) return
        if (isRetrying) return
        WakeLockController.getInstance(MyApplication.getAppContext()).release()
        waitController.cancel()
        if (isReturnToAp) {
            dispatchQueue.cancel()
            retryQueue.cancel()
            timeoutQueue.cancel()
        }
        if (isOtherMethodGuide) return
        if (isFinalRetry) return
        if (isConnectionPending) {
            view!!.showSetupDetail(0, -1, isAutoSetup, targetSsid, isSetupAborted, printerModel, setupDevice!!.payload, userPassword, isSetupFinished)
        }
    }

    /**
     * -1, the value of DialogInterface.BUTTON_POSITIVE, tries the saved credentials for the
     * current SSID. Any other answer looks for the saved SSID in the scanned list.
     */
    override fun onStartResult(result: Int) {
        if (result == -1) {
            tryAutoConnect(currentSsid)
        } else {
            selectSavedAccessPoint()
        }
    }

    /**
     * On denial, the setup sender is stopped. Wi‑Fi is handed back by releasing the requested
     * network on API 29 and later, or by restoring the earlier Wi‑Fi state below that, with
     * restore failures ignored. The run is then marked aborted and the detail page is shown.
     */
    override fun onPermissionResult(granted: Boolean) {
        if (granted) {
            stateFlow.update { it + ViewEvent.ShowWifiRouterConfirmationDialog }
        } else {
            cancelSetupConnection()
            val context = MyApplication.getAppContext()
            if (Build.VERSION.SDK_INT >= 29) {
                WifiNetworkRequester.releaseWifiNetwork(context)
            } else {
                try {
                    WifiHelper(MyApplication.getAppContext(), 0, true).restoreWifiState()
                } catch (ignored: Exception) {
                }
            }
            isSetupAborted = true
            view!!.showSetupDetail(0, -1, isAutoSetup, targetSsid, isSetupAborted, printerModel, setupDevice!!.payload, userPassword, isSetupFinished)
        }
    }

    /**
     * Needs a valid selectedIndex and a non-null SSID on that entry. The read happens inside the
     * update lambda, which may run more than once.
     */
    override fun onSsidSuggestion() {
        stateFlow.update {
            val ssid = accessPoints!![selectedIndex].ssid
            it + ViewEvent.ShowConfirmWifiSettingDialog(ssid!!)
        }
    }

    override fun onRefreshEvent() {
        stateFlow.update { it + ViewEvent.ShowConfirmWifiRouterDialog }
    }

    override fun onSecureConnect() {
        connectSelectedAccessPoint()
    }

    /**
     * isAutoSetup and setupType are assigned before the mode is checked, so an invalid manual mode
     * (neither 0 nor 1) still leaves them changed when the exception is thrown. Auto mode records
     * its own action regardless of executionMode.
     */
    override fun onExecutionModeChanged(executionMode: Int, isAutoSetup: Boolean) {
        this@SetupWizardPresenter.isAutoSetup = isAutoSetup
        setupType = executionMode
        if (isAutoSetup) {
            val settings = PrinterSettings.getInstance()
            settings.recordAction("CablelessExecAuto")
            settings.initStorage()
        } else if (executionMode == 0) {
            analytics.recordAction("CablelessExecInfra")
            analytics.initStorage()
        } else if (executionMode == 1) {
            analytics.recordAction("CablelessExecAP")
            analytics.initStorage()
        } else {
            throw IllegalArgumentException("Invalid combination of parameter(s).")
        }
        view!!.setSetupProgress(1)
    }

    override fun onSetupOptionSelected() {
        view!!.showSetupStep()
        view!!.showSetupOption(4, -1, targetSsid, isAutoSetup)
    }

    /**
     * The follow-up tasks are posted to the main looper, so they run on the main thread whichever
     * thread calls the wait listener.
     */
    override fun onHelpOptions() {
        SetupWaitTask().startWait(object : SetupWaitTask.SetupWaitListener {
            override fun onWaitStarted() {
                Handler(Looper.getMainLooper()).post(DeferredTask(this@SetupWizardPresenter, 3))
            }

            override fun onWaitFinished() {
                Handler(Looper.getMainLooper()).post(ActionRunnable(this@SetupWizardPresenter, 4))
            }
        })
    }

    /**
     * Yes and onSetupMethodRequested post the same pair of tasks. No differs only in the task
     * posted when the wait starts.
     */
    override fun onOtherMethodYes() {
        AnalyticsLogger.logDialogButtonTap("OtherConnectionMethodGuide", "yes")
        SetupWaitTask().startWait(object : SetupWaitTask.SetupWaitListener {
            override fun onWaitStarted() {
                Handler(Looper.getMainLooper()).post(ConnectionUrlTask(1, this@SetupWizardPresenter))
            }

            override fun onWaitFinished() {
                Handler(Looper.getMainLooper()).post(ScrollStateTask(2, this@SetupWizardPresenter))
            }
        })
    }

    override fun onOtherMethodNo() {
        AnalyticsLogger.logDialogButtonTap("OtherConnectionMethodGuide", "no")
        SetupWaitTask().startWait(object : SetupWaitTask.SetupWaitListener {
            override fun onWaitStarted() {
                Handler(Looper.getMainLooper()).post(RemoteUiRetryTask(this@SetupWizardPresenter, 1))
            }

            override fun onWaitFinished() {
                Handler(Looper.getMainLooper()).post(ScrollStateTask(2, this@SetupWizardPresenter))
            }
        })
    }

    override fun onManualOpened() {
        AnalyticsLogger.logSetupApConnect("opened_manual", "setup")
        view!!.setSetupIndex(setupType)
    }

    override fun onSetupMethodRequested() {
        SetupWaitTask().startWait(object : SetupWaitTask.SetupWaitListener {
            override fun onWaitStarted() {
                Handler(Looper.getMainLooper()).post(ConnectionUrlTask(1, this@SetupWizardPresenter))
            }

            override fun onWaitFinished() {
                Handler(Looper.getMainLooper()).post(ScrollStateTask(2, this@SetupWizardPresenter))
            }
        })
    }

    override fun onFaqManualSelected() {
        analytics.recordAction("CablelessConnectSelectFAQManual")
        analytics.initStorage()
        view!!.setSetupIndex(setupType)
    }

    override fun onDeviceSetupSelected() {
        screenStep = 3
        showSetupDeviceScreen()
    }

    override fun onShowSetupInfo() {
        cancelSetupConnection()
        view!!.showSetupOption(0, -1, targetSsid, isAutoSetup)
    }

    override fun onSetupDeviceReady() {
        view!!.setSetupProgress(5)
    }

    override fun onSetupStepClosed() {
        view!!.hideSetupStep()
    }

    /**
     * Only phases 2 and 3 are accepted; both simply stop the setup sender, and any other value
     * throws.
     */
    override fun onPhaseChanged(setupType: Int) {
        if (setupType == 2 || setupType == 3) {
            cancelSetupConnection()
        } else {
            throw IllegalArgumentException("Invalid phase: $setupType")
        }
    }

    override fun onRedisplayRequested() {
        stateFlow.update { it + ViewEvent.RedisplaySuitableEnterPasswordDialog }
    }

    override fun onRedisplayPasswordDialog() {
        stateFlow.update { it + ViewEvent.RedisplaySuitableEnterPasswordDialog }
    }

    override fun onReturnToAp() {
        isReturnToAp = true
    }

    /**
     * -1 switches to setupType 1. If the Wi‑Fi setup is already running, it asks connectionManager
     * for status instead of starting again. Any other value cancels, hides the step itself when
     * cancelSetupConnection had nothing to stop, and always marks the run aborted.
     */
    override fun onResultRequested(resultFlags: Int) {
        if (resultFlags == -1) {
            setupType = 1
            if (isWifiSetupStarted) {
                view!!.setSetupFlag(3, isOtherDeviceType)
                AnalyticsLogger.logScreenView("ConnectDirect")
                connectionManager.requestStatus()
            } else {
                startSetupConnection()
            }
        } else {
            if (!cancelSetupConnection()) {
                view!!.hideSetupStep()
            }
            isSetupAborted = true
        }
    }

    override fun onWaitRequested() {
        SetupWaitTask().startWait(object : SetupWaitTask.SetupWaitListener {
            override fun onWaitStarted() {
                Handler(Looper.getMainLooper()).post(CpcDelayedAction(this@SetupWizardPresenter, 1))
            }

            override fun onWaitFinished() {
                Handler(Looper.getMainLooper()).post(RemoteUiRunnable(this@SetupWizardPresenter, 1))
            }
        })
    }

    /**
     * Action 0 copies clipboardText. From API 33 the platform shows its own copy confirmation, so
     * the start screen is shown only up to API 32. Action 2 interrupts the sender's thread before
     * the aborted detail page, and any other index throws.
     */
    override fun onActionSelected(actionIndex: Int) {
        when (actionIndex) {
            0 -> {
                val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setText(clipboardText)
                if (Build.VERSION.SDK_INT <= 32) {
                    view!!.showSetupStart()
                }
            }

            1 -> showConnectHelp()
            2 -> {
                val activeCommandSender = connectionManager.commandSender
                activeCommandSender?.thread?.interrupt()
                isSetupAborted = true
                // This path reads setupDevice with a safe call, so the detail page may receive a
                // null payload.
                view!!.showSetupDetail(0, -1, isAutoSetup, targetSsid, isSetupAborted, printerModel, setupDevice?.payload, userPassword, isSetupFinished)
            }

            else -> throw IllegalStateException("")
        }
    }

    override fun onWifiDirectToggled(enabled: Boolean) {
        view!!.setSetupProgress(if (enabled) 2 else 3)
    }

    /**
     * A nonzero retryResult stops at the setup-mode confirmation. Otherwise a matching SSID stops
     * the run, a weak signal posts a dialog task, and only after these checks is the version
     * detection sent to the printer.
     */
    fun verifyAndStartSetup(retryResult: Int) {
        val manager: WifiManager?
        printerModel = connectionManager.commandSender?.deviceId
        if (retryResult != 0) {
            stateFlow.update { it + ViewEvent.ShowSetupModeConfirmationDialog }
            AnalyticsLogger.logSetupApConnect("failure", "setup")
            return
        }
        val wifiSsid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
        if (wifiSsid != null && SupportedModelChecker.matchesSupportedSsid(wifiSsid)) {
            AnalyticsLogger.logSetupApConnect("unsupport", "setup")
            screenStep = 8
            // Stops the running setup without notifying the view
            var interrupted = false
            val setupController = connectionManager
            synchronized(setupController.lock) {
                val setupCommandSender = setupController.commandSender
                // The cancelled flag makes this idempotent: a sender already marked cancelled gets
                // no second connector cancel or FinishSetupAction.
                interrupted = setupCommandSender != null && setupCommandSender.isSetupPending()
                if (interrupted) {
                    val activeSender = setupController.commandSender!!
                    if (!activeSender.cancelled) {
                        activeSender.cancelled = true
                        activeSender.wifiConnector.cancel()
                        activeSender.activeConnector?.cancel()
                        activeSender.submitTask(9, FinishSetupAction(activeSender))
                    }
                }
                // Cleared even when nothing was pending, so later submitTask calls find no sender
                // and do nothing.
                setupController.commandSender = null
            }
            if (interrupted) {
                isConnectionPending = true
                if (SingleUseGate.isBusy()) SingleUseGate.release()
                isWifiSetupStarted = false
            }
            return
        }
        val wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE)
        manager = (wifiManager as? WifiManager)
        // A missing WifiManager sets the flag that skips the signal check. onRetryRequested(-2)
        // and onWifiStateChecked set the same flag, and nothing here clears it, so later calls
        // skip the check too.
        if (manager == null) {
            isWifiUnavailable = true
        }
        if (!isWifiUnavailable) {
            val sdkInt = Build.VERSION.SDK_INT
            // On API 31 and later with local-only station concurrency, the network is chosen by
            // the text of its routes. The search takes the first network whose routes contain the
            // fixed prefix, stopping at the first match.
            if (sdkInt >= 31 && manager != null && manager.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCallback = NetworkHelper.state
                val helperContext = NetworkHelper.appContext
                val helperConnectivityManager = helperContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                var localNetwork: Network? = null
                if (helperContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager? != null && sdkInt >= 31) {
                    val allNetworks: Array<Network>? = try {
                        helperConnectivityManager.allNetworks
                    } catch (e: Exception) {
                        null
                    }
                    if (allNetworks != null) {
                        NetworkBinder.getState(networkCallback, helperContext)
                        for (network in allNetworks) {
                            helperConnectivityManager.getNetworkCapabilities(network)
                            if (helperConnectivityManager.getLinkProperties(network)!!.routes.toString().contains("192.168.114.")) {
                                localNetwork = network
                                break
                            }
                        }
                    }
                }
                // Defaults to 10 so the check passes when no matching network or capabilities are
                // found. For example, with no match, 10 is not below 5 and setup proceeds.
                var signalLevel = 10
                if (localNetwork != null) {
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(localNetwork)
                    if (networkCapabilities != null) {
                        // Maps the network's signal strength onto 10 levels, 0 to 9. A result of 3
                        // posts the dialog task after 150 ms and returns without sending anything
                        // to the printer.
                        signalLevel = WifiManager.calculateSignalLevel(networkCapabilities.signalStrength, 10)
                    }
                }
                if (signalLevel < minSignalLevel) {
                    Handler(Looper.getMainLooper()).postDelayed(DialogStateRunnable(this@SetupWizardPresenter, 3), 150L)
                    return
                }
            } else if (RestoreGuideUtils.getWifiSignalLevel(appContext) < minSignalLevel) {
                Handler(Looper.getMainLooper()).postDelayed(PrinterViewUpdateTask(3, this@SetupWizardPresenter), 150L)
                return
            }
        }
        val phase = if (setupType == 0) 2 else 3
        stateFlow.update { it + ViewEvent.ShowProcessingDialog(phase = phase) }
        AnalyticsLogger.logSetupApConnect("success", "setup")
        // Submitted under the sender's lock; if the sender was cleared in the meantime, nothing is
        // sent.
        synchronized(connectionManager.lock) {
            val setupCommandSender = connectionManager.commandSender
            if (setupCommandSender != null) {
                setupCommandSender.submitTask(1, DetectVersionAction(setupCommandSender))
            }
        }
    }

    /**
     * When the encrypted preferences hold the same SSID, its saved password is fed in as a
     * positive password answer with isRecommended false. isSavedCredential then makes the
     * registration callback log the saved-network outcome. The saved password must exist, or !!
     * throws.
     */
    fun tryAutoConnect(ssid: String?) {
        val securePrefs = SecurePrefs.openSecurePreferences(MyApplication.getAppContext())
        if (securePrefs != null) {
            val savedSsid = securePrefs.getString("preference_key_ssid", null)
            if (ssid != null && ssid == savedSsid) {
                val savedPassword = securePrefs.getString("preference_key_password", null)
                isSavedCredential = true
                onPasswordEntered(-1, savedPassword!!, false)
                return
            }
        }
        showPasswordDialog(ssid)
    }

    /**
     * When an access point is selected, only its auth mode is copied and the other fields are
     * reset. The dialog then gets the SSID plus the auth mode that password validation depends on.
     */
    fun showPasswordDialog(ssid: String?) {
        val apInfo = ApInfo()
        apInfo.ssid = ssid
        if (accessPoints != null && selectedIndex != -1) {
            val selectedAp = accessPoints!![selectedIndex]
            apInfo.ssid = ssid
            apInfo.password = null
            apInfo.channel = 0
            apInfo.auth = selectedAp.auth
            apInfo.encryption = 0
            apInfo.signalLevel = 0
        }
        view!!.showSetupItem(apInfo)
    }

    /**
     * -1 enters final-retry mode, which makes onStop show the other-method dialog and makes the
     * cancel non-interrupting.
     */
    override fun onDialogResult(dialogResult: Int) {
        if (dialogResult == -2) {
            stateFlow.update { it + ViewEvent.ShowDirectSetupNavigationDialog }
        } else if (dialogResult == -1) {
            isFinalRetry = true
            screenStep = 7
            view!!.setSetupFlag(4, false)
            cancelSetupConnection()
        }
    }

    /**
     * The selected entry is read before the flags are checked, so even the -2 back answer needs a
     * valid selection. Validation codes -1 and -2 are shown to the user, 0 stores the password and
     * hands the access point to connectionManager, and any other code does nothing.
     */
    override fun onPasswordEntered(resultFlags: Int, password: String, isRecommended: Boolean) {
        val selectedAp = accessPoints!![selectedIndex]
        if (resultFlags == -2) {
            view!!.showSetupItems(accessPoints, isAutoSetup && isSecureNetwork)
            return
        }
        if (resultFlags == -1) {
            run {
                val setupParamsError = SetupUtil.validateSetupParams(selectedAp.auth, password)
                if (setupParamsError == -2 || setupParamsError == -1) {
                    view!!.showSetupResultCode(setupParamsError)
                } else if (setupParamsError == 0) {
                    view!!.setSetupFlag(3, isOtherDeviceType)
                    selectedAp.password = password
                    if (isRecommended) {
                        // Kept only when isRecommended is true; it is then passed to the result
                        // and detail screens.
                        userPassword = password
                    }
                    connectionManager.onApSelected(selectedAp, isReservedAp, currentSsid)
                }
            }
        }
    }

    override fun onCancelPending() {
        connectionManager.retry()
    }

    /**
     * An empty password is tried first. If SetupUtil accepts it for this auth mode, connection
     * starts at once; otherwise the password entry is shown for this entry, whose password now
     * stays empty until onPasswordEntered replaces it.
     */
    fun connectSelectedAccessPoint() {
        val selectedAp = accessPoints!![selectedIndex]
        selectedAp.password = ""
        val setupParamsError = SetupUtil.validateSetupParams(selectedAp.auth, "")
        if (setupParamsError == 0) {
            view!!.setSetupFlag(3, isOtherDeviceType)
            connectionManager.onApSelected(selectedAp, isReservedAp, currentSsid)
            return
        }
        view!!.showSetupItem(selectedAp)
    }

    override fun onConnectSelected() {
        connectSelectedAccessPoint()
    }

    /**
     * While returning to the access point, a fresh 30-second timeout and a poll for the target
     * SSID are started, and the view is advanced through a safe call. isWaitingConnect is set on
     * every path, which makes onStop, onBackground and detach take their waiting branches.
     */
    override fun onWifiConnectRequested(targetSsid: String) {
        if (isReturnToAp) {
            isWaitingTargetSsid.set(true)
            timer.cancel()
            timer = Timer()
            timer.schedule(WifiConnectTimeoutTask(targetSsid, this), 30000L)
            val changeListener = com.google.firebase.inappmessaging.internal.TargetSsidJoinListener(targetSsid, this)
            val pollTask = PrinterStatusMonitor.StatusPollTask(changeListener, 100)
            dispatchQueue.start2(pollTask)
            view?.onSetupNext()
        }
        isWaitingConnect = true
        connectionManager.retry()
    }

    /**
     * -1 tries saved credentials for the reported SSID; every other code re-shows the access point
     * list.
     */
    override fun onWifiConnectResult(errorCode: Int, ssid: String) {
        when (errorCode) {
            -1 -> tryAutoConnect(ssid)
            0 -> {
                val isSecure = isAutoSetup && isSecureNetwork
                view!!.showSetupItems(accessPoints, isSecure)
            }
            else -> {
                val isSecure = isAutoSetup && isSecureNetwork
                view!!.showSetupItems(accessPoints, isSecure)
            }
        }
    }

    override fun onRetryAfterDismiss() {
        verifyAndStartSetup(0)
    }

    /**
     * -2 skips the signal check by setting isWifiUnavailable before starting; -1 queues the
     * searching dialog instead.
     */
    override fun onRetryRequested(dialogResult: Int) {
        if (dialogResult == -2) {
            isWifiUnavailable = true
            verifyAndStartSetup(0)
        } else if (dialogResult == -1) {
            stateFlow.update { it + ViewEvent.ShowSearchingCheckIntensityWaitDialog }
        }
    }

    /**
     * If the signal is now at least minSignalLevel, the improvement dialog is shown and the next
     * start skips the check. A still-weak signal shows the check-network-printer dialog.
     */
    override fun onWifiStateChecked() {
        val isWeakSignal = RestoreGuideUtils.getWifiSignalLevel(appContext) < minSignalLevel
        if (!isWeakSignal) {
            stateFlow.update { it + ViewEvent.ShowImprovementDialog }
            isWifiUnavailable = true
        } else {
            stateFlow.update { it + ViewEvent.ShowCheckNetworkPrinterDialog }
        }
    }

    override fun onSetupRequested() {
        verifyAndStartSetup(0)
    }

    /** The mismatched-intensity dialog's "continue": the setup goes on as after that dialog is dismissed. */
    override fun onContinue() {
        onRetryAfterDismiss()
    }

    /** The bad-intensity dialog's button, as [onRetryRequested] takes it. */
    override fun onResult(which: Int) {
        onRetryRequested(which)
    }

    /** The router question's "no" (the negative button) goes on to the setup option without a router. */
    override fun onDialogButtonClicked(which: Int) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onSetupOptionSelected()
        }
    }

    /** Runs the setup step again, as a retry after a dialog does. */
    override fun onRetry() {
        verifyAndStartSetup(0)
    }

    /** Ends the setup as the close confirmation's negative button does. */
    override fun onClose() {
        onResultRequested(DialogInterface.BUTTON_NEGATIVE)
    }

    /** Goes on with the setup without the signal check, as [onRetryRequested] does for the negative button. */
    override fun onSkip() {
        onRetryRequested(DialogInterface.BUTTON_NEGATIVE)
    }

    /** Shows the wizard's next page. */
    override fun onNextClicked() {
        view!!.setSetupProgress(currentPhase + 1)
    }

    /** Ends the setup screen with no result, as [onShowSetupInfo] does. */
    override fun onFinishRequested() {
        onShowSetupInfo()
    }

    /**
     * The index is stored before the level test, so the bad-intensity dialog path keeps the
     * selection for later use.
     */
    override fun onSelectIndex(index: Int) {
        selectedIndex = index
        val selectedAp = accessPoints!![selectedIndex]
        if (validRange.first <= selectedAp.signalLevel && selectedAp.signalLevel <= validRange.last) {
            stateFlow.update { it + ViewEvent.ShowBadIntensityPrinterAndRouterDialog }
        } else {
            connectSelectedAccessPoint()
        }
    }

    override fun onDeferredStart() {
        isDeferredStart = true
    }

    /**
     * The model comes from printer when given, otherwise from the MDL value in printerModel. Blank
     * optional values are left out, while result is always put, even when null. For example,
     * result failure_in_cls with detail error_-2 and no model gives a bundle of result, detail and
     * type.
     */
    fun logSetupResult(printer: Printer?, connectionMethod: String?, result: String?, error1: String?, error2: String?) {
        val bundle = Bundle()
        if (printer != null) {
            val modelName = printer.getModelName()
            if (!isBlank(modelName)) {
                bundle.putString("printer_name", modelName)
            }
        } else if (printerModel != null) {
            val model = NetUtils.extractValue(printerModel, "MDL")
            if (!isBlank(model)) {
                bundle.putString("printer_name", model)
            }
        }
        if (!isBlank(connectionMethod)) {
            bundle.putString("connection_type", connectionMethod)
        }
        bundle.putString("result", result)
        if (!isBlank(error1)) {
            bundle.putString("detail", error1)
        }
        if (!isBlank(error2)) {
            bundle.putString("type", error2)
        }
        AnalyticsLogger.logEvent("cls_result", bundle)
    }

    fun logFailure(detail: String?, type: String?) {
        logSetupResult(null, null, "failure_in_cls", detail, type)
    }

    override fun onInfraSetupStarted() {
        screenStep = 2
        showSetupDeviceScreen()
    }

    /**
     * With a setup device, only kind 0 is accepted and page 5 is shown; any other kind throws.
     * Without one, page 4 is shown.
     */
    fun showSetupDeviceScreen() {
        if (hasSetupDevice) {
            val device = setupDevice ?: throw IllegalStateException("setup device cannot be null if specified.")
            if (device.kind != 0) {
                throw IllegalStateException("unknown setup device")
            }
            view!!.setSetupProgress(5)
            return
        }
        view!!.setSetupProgress(4)
    }

    /**
     * Confirming goes straight to printer registration. Declining stops the sender, marks the run
     * aborted and shows the detail page, which requires setupDevice.
     */
    override fun onContinue(confirmed: Boolean) {
        if (confirmed) {
            startSetupRegistration()
        } else {
            cancelSetupConnection()
            isSetupAborted = true
            view!!.showSetupDetail(0, -1, isAutoSetup, targetSsid, isSetupAborted, printerModel, setupDevice!!.payload, userPassword, isSetupFinished)
        }
    }

    /**
     * Evaluated as (resumeOnStart and isSetupAborted) or isPermissionRequested or isAutoRequest.
     * Whenever the summary is shown, the run is first marked aborted.
     */
    override fun onSummaryRequested(isAutoRequest: Boolean) {
        if (resumeOnStart && isSetupAborted || isPermissionRequested || isAutoRequest) {
            isSetupAborted = true
            view!!.showSetupSummary(setupType, targetSsid, printerModel, userPassword, isAutoSetup, isSetupAborted, isSetupFinished, setupDevice?.payload)
        }
    }

    override fun onDeviceUpdated(device: ApKey?) {
        setupDevice = device
        view!!.setSetupProgress(5)
    }

    /**
     * Returns true only when a sender had setup pending. The sender is always dropped. On
     * interruption, the gate is released so a later startSetupConnection can enter it, and
     * isWifiSetupStarted is reset so the next start is not skipped. Guide and final-retry modes
     * cancel without interruption and keep the error view.
     */
    fun cancelSetupConnection(): Boolean {
        var interrupted = false
        val isInterruption = !isOtherMethodGuide && !isFinalRetry
        val setupController = connectionManager
        synchronized(setupController.lock) {
            val setupCommandSender = setupController.commandSender
            interrupted = setupCommandSender != null && setupCommandSender.isSetupPending()
            if (interrupted) {
                setupController.commandSender!!.cancel(isInterruption)
            }
            setupController.commandSender = null
        }
        if (interrupted) {
            isConnectionPending = true
            if (!isOtherMethodGuide && !isFinalRetry) {
                view!!.hideSetupError()
            }
            if (SingleUseGate.isBusy()) SingleUseGate.release()
            isWifiSetupStarted = false
            return true
        }

        return false
    }

    /**
     * While returning to the access point, the step page is not reopened; only the done page is
     * shown.
     */
    fun showConnectHelp() {
        if (isReturnToAp) {
            view!!.showSetupDone()
            return
        }
        view!!.showSetupStep()
        view!!.showSetupDone()
    }

    /**
     * The first scanned entry whose SSID equals the saved SSID is selected and confirmed. With no
     * match, or with no saved SSID, the full list is offered. If accessPoints is null, nothing is
     * shown.
     */
    fun selectSavedAccessPoint() {
        val securePrefs = SecurePrefs.openSecurePreferences(MyApplication.getAppContext())
        if (securePrefs != null) {
            val savedSsid = securePrefs.getString("preference_key_ssid", null)
            if (savedSsid != null && accessPoints != null) {
                var index = 0
                for (selectedAp in accessPoints!!) {
                    if (savedSsid == selectedAp.ssid) {
                        selectedIndex = index
                        stateFlow.update {
                            val ssid = accessPoints!![selectedIndex].ssid
                            it + ViewEvent.ShowSavedSsidConnectConfirmDialog(ssid!!)
                        }
                        return
                    }
                    index++
                }
            }
        }

        val apList = accessPoints
        if (apList != null) {
            stateFlow.update {
                val isSecure = (isAutoSetup && isSecureNetwork)
                it + ViewEvent.ShowAccessPointsDialog(apList, isSecure)
            }
        }
    }

    companion object {
        @JvmStatic
        fun onSetupResult(presenter: SetupWizardPresenter, resultCode: Int) {
            checkNotNull(presenter.setupDevice) { "mSetupDevice cannot be null." }
            if (resultCode == 0) {
                val analytics = presenter.analytics
                analytics.recordAction("CablelessSendInfra")
                analytics.initStorage()
                presenter.isSetupFinished = true
                presenter.startSetupRegistration()
            } else {
                presenter.notifySetupError(resultCode)
                if (presenter.isReservedAp) {
                    presenter.logFailure("error_$resultCode", "send_reserved_ap_info")
                } else {
                    presenter.logFailure("error_$resultCode", "send_infra_setting")
                }
            }
        }

        @JvmStatic
        fun isBlank(value: String?): Boolean {
            return value == null || "" == value
        }
    }

    /**
     * Builds a new SDK setup controller as commandSender under the lock, replacing any earlier
     * sender. Its result callback does nothing after detach. It resets on 0, and otherwise shows
     * the error and logs send_reserved_ssid. setupDevice must be non-null.
     */
    fun createSetupConnection() {
        val setupController = connectionManager
        val device = setupDevice
        val callback = SetupCommandSender.ResultCallback(this) { resultCode ->
            if (view != null) {
                if (resultCode == 0) {
                    connectionManager.sendReset()
                } else {
                    notifySetupError(resultCode)
                    logFailure("error_$resultCode", "send_reserved_ssid")
                }
            }
        }
        synchronized(setupController.lock) {
            val context = MyApplication.getAppContext()
            val handler = SetupCommandSender.ResultHandler(setupController, callback)
            synchronized(WifiSetupNotifier::class.java) {}
            synchronized(SharedInstanceHolder::class.java) {}

            setupController.commandSender = jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupController(context, handler, device!!)
        }
    }

    /**
     * Per-run flags are reset before the early return, so a second call while a run is active only
     * clears them. An auto run with no type yet defaults to setupType 0.
     */
    fun startSetupConnection() {
        isConnectionPending = false
        isSetupAborted = false
        printerModel = null
        if (isWifiSetupStarted) return
        if (isAutoSetup && setupType == -1) {
            setupType = 0
        }
        checkNotNull(setupDevice) { "Setup device cannot be null." }
        isOtherDeviceType = (setupDevice!!.kind != 0)
        if (currentSsid == null) {
            currentSsid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
            if (currentSsid != null) {
                currentSsid = currentSsid!!.replace("\"", "", false)
            }
        }
        createSetupConnection()
        // The gate allows one setup at a time. If another holder has it, the view goes back and no
        // connect action is sent.
        if (!SingleUseGate.tryEnter()) {
            view!!.onSetupBack()
            return
        }
        // Kind 0 gives phase 1; other kinds use 2 for setupType 0 and 3 otherwise. The dialog task
        // is posted 150 ms later.
        val phase = if (setupDevice!!.kind == 0) 1 else if (setupType == 0) 2 else 3
        Handler(Looper.getMainLooper()).postDelayed(androidx.core.content.res.ShowProcessingDialogRunnable(this@SetupWizardPresenter, phase, 1), 150L)
        val apKey = setupDevice
        if (apKey!!.kind != 0) {
            throw IllegalStateException()
        }
        val setupController = connectionManager
        synchronized(setupController.lock) {
            val setupCommandSender = setupController.commandSender
            if (setupCommandSender != null) {
                val apInfo = ApInfo()
                apInfo.ssid = setupCommandSender.params.ssid
                apInfo.password = ""
                // The connect action uses the SSID from the sender's own parameters with an empty
                // password, and the sender is marked as having changed Wi‑Fi.
                setupCommandSender.wifiChanged = true
                setupCommandSender.submitTask(0, ConnectSetupAction(setupCommandSender, apInfo))
            }
        }
        isWifiSetupStarted = true
    }

    /**
     * Property initializers run in declaration order. No earlier initializer or the init block
     * reads these two, so declaring them here is enough.
     */
    val connectionManager = SetupCommandSender()
    val setupExecutor = PrinterRegistrar2()

    /**
     * While returning to the access point, the retry flag makes the next onStop or onBackground
     * keep the connection alive.
     */
    override fun onSetupRetry() {
        if (isReturnToAp) {
            isRetrying = true
        }
        showConnectHelp()
    }

    /**
     * Error -2 while getActiveNetworkType reports 0 queues the cellular-setting dialog. Every
     * other case queues the generic failure dialog with the code and the current setupType.
     */
    fun notifySetupError(errorCode: Int) {
        if (errorCode == -2 && NetworkUtils.getActiveNetworkType(MyApplication.getAppContext()) == 0) {
            stateFlow.update { it + ViewEvent.ShowCellularSettingErrorDialog }
        } else {
            stateFlow.update { it + ViewEvent.ShowSetupFailureDialog(errorCode, setupType) }
        }
    }

    /**
     * Infra (setupType 0) registers with the selected access point's SSID, and direct (1) with
     * none; any other type fails the check. If the executor does not start, the run is marked
     * aborted, and the result page (when reportSetupResult is set) and the detail page are shown.
     */
    fun startSetupRegistration() {
        val callback = RegistrationCallback(this)
        val device = setupDevice
        checkNotNull(device) { "mSetupDevice cannot be null." }
        val setupType = setupType
        var started: Boolean
        if (setupType == 0) {
            started = setupExecutor.registerPrinter(0, device, accessPoints!![selectedIndex].ssid, callback, printerManagerApplicationService)
        } else {
            check(setupType == 1) { "Unknown setup type: " + setupType }
            started = setupExecutor.registerPrinter(1, device, null, callback, printerManagerApplicationService)
        }
        if (!started) {
            isSetupAborted = true
            if (reportSetupResult) {
                view!!.showSetupResult(setupType, targetSsid, userPassword, printerModel, isAutoSetup, isSetupAborted, isSetupFinished, device.payload)
            }
            view!!.showSetupDetail(1, setupType, isAutoSetup, targetSsid, isSetupAborted, printerModel, device.payload, userPassword, isSetupFinished)
        }
    }

    /**
     * Carries only the presenter into the scan task started by startRegistrationWait.
     */
    class ScanCallback(val presenter: SetupWizardPresenter)

    class RegistrationCallback(val presenter: SetupWizardPresenter) {
        /**
         * Ignored after detach; otherwise isFinished is set, which stops onBackground from logging
         * or going foreground. Result 0 needs a printer and records history, the last printer and
         * saved network info. Result 1 is only logged. Every other code, including -3, logs and
         * then takes the aborted path; for example, -3 logs success_in_cls, then shows the detail
         * page as aborted.
         */
        fun onRegistrationResult(result: Int, printer: Printer?) {
            if (presenter.view != null) {
                presenter.isFinished = true
                val connectionType = if (presenter.setupType == 0) "infra" else "direct"
                if (result != -3) {
                    if (result != 0) {
                        presenter.logSetupResult(null, connectionType, "failure_in_registration", null, null)
                    } else {
                        presenter.logSetupResult(printer, connectionType, "success_in_registration", null, null)
                    }
                } else {
                    presenter.logSetupResult(null, connectionType, "success_in_cls", null, null)
                }
                val analytics = presenter.analytics
                if (result == 0) {
                    if (printer == null) {
                        throw IllegalArgumentException("printer cannot be null.")
                    }
                    analytics.addHistory(
                        1,
                        if (presenter.setupType == 0) "RegistOKAfterSetupInfra" else "RegistOKAfterSetupDirect",
                        PrinterSettings.getModelDisplayName(printer)
                    )
                    analytics.initStorage()
                    val printerTag = analytics.getUnusedModelName(printer)
                    // The tag "None" is never saved as the last printer.
                    if ("None" != printerTag) {
                        analytics.saveLastPrinter(printerTag)
                    }
                    val modelName = PrinterSettings.getModelDisplayName(printer)
                    if (printer is PrinterDevice) {
                        // Only PrinterDevice instances with connection type 0, 1 or 2 get a
                        // connection history entry.
                        when (printer.connectionType) {
                            0 -> analytics.addHistory(1, "ConWifi", modelName)
                            1 -> analytics.addHistory(1, "ConAP", modelName)
                            2 -> analytics.addHistory(1, "ConDirectWifiDirect", modelName)
                        }
                    }
                    analytics.initStorage()
                    if (presenter.isSavedCredential) {
                        AnalyticsLogger.logEventWithResult("setup_using_saved_network_info", "success")
                    }
                    if (presenter.setupType == 0) {
                        SecurePrefs.updateNetworkInfo(MyApplication.getAppContext())
                    }
                    presenter.view!!.showSetupOption(-1, presenter.setupType, presenter.targetSsid, presenter.isAutoSetup)
                } else if (result != 1) {
                    presenter.isSetupAborted = true
                    // Only -2 also records the registration failure action.
                    if (result == -2) {
                        analytics.recordAction(if (presenter.setupType == 0) "RegistNGAfterSetupInfra" else "RegistNGAfterSetupDirect")
                        analytics.initStorage()
                    }
                    if (presenter.reportSetupResult) {
                        presenter.view!!.showSetupResult(
                            presenter.setupType, presenter.targetSsid, presenter.userPassword, presenter.printerModel,
                            presenter.isAutoSetup, presenter.isSetupAborted, presenter.isSetupFinished, presenter.setupDevice!!.payload
                        )
                    }
                    if (presenter.isSavedCredential) {
                        AnalyticsLogger.logEventWithResult("setup_using_saved_network_info", "failure")
                        if (presenter.setupType == 0) {
                            SecurePrefs.updateNetworkInfo(MyApplication.getAppContext())
                        }
                    }
                    presenter.view!!.showSetupDetail(
                        1, presenter.setupType, presenter.isAutoSetup, presenter.targetSsid, presenter.isSetupAborted,
                        presenter.printerModel, presenter.setupDevice!!.payload, presenter.userPassword, presenter.isSetupFinished
                    )
                }
            }
        }
    }
}
