/*
 * Runs the step-by-step screen that moves a printer onto Wi-Fi: the view calls the override
 * handlers, and they change shared flags and start work through ConnectionManager, SearchQueue,
 * RegistrationManager and one shared worker thread. On the usual path, step 5 calls
 * startDirectConnection, which builds a SetupConnection in prepareConnectionManager and runs a
 * ConnectTask. The access point picked from apInfos is then sent through
 * connectionManager.connect, onSetupResult passes a zero result to startRegistration, and
 * RegistrationCallback reports the outcome to the view and to analytics. cancelConnectionAttempt
 * is the shared teardown, and sendClsResult logs each outcome as a "cls_result" bundle. Handlers
 * that use view!! must run between attach and detach.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.presenter

import common.ConnectionLock
import common.SetupLock
import common.TaskQueue

import worker.WorkerTask

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import actions.ReleaseTask
import analytics.Analytics
import analytics.GuideKind
import analytics.SetupSupport
import connection.ClsDialog
import connection.Permissions
import helper.PrinterRegistrar
import logging.Tracker
import mvp.MvpView
import network.NetworkUtil
import params.SetupParams
import printer.Printer
import registration.RegistrationManager
import setupcontract.BasePresenter
import setupcontract.SetupView
import setupflow.ConnectionManager
import setupflow.SearchQueue
import store.SavedNetworkStore
import tasks.TaskRunner
import tasks.TimedTaskQueue
import text.Strings
import util.DeviceIdParser
import util.NetworkWatcher
import wifisetup.WifiUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ConnectionPrinter
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ConnectTask
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupConnection
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil

/**
 * setupType is 0 for infra and 1 for direct, as RegistrationCallback and startRegistration read
 * it; -1 means no type is chosen yet. A null connectedSsid is filled from the current Wi-Fi in
 * init.
 */
class SetupPresenter(
    var setupStep: Int,
    var autoSetupFlag: Boolean,
    var setupType: Int,
    var setupDevice: SetupDevice?,
    val allowRetryFlag: Boolean,
    connectedSsid: String?,
    val setupParams: SetupParams,
    activity: SetupActivity
) : BasePresenter() {

    /**
     * Wraps the presenter so it can be queued as a SearchQueue.Item in startScanning.
     */
    class PresenterHolder(val presenter: SetupPresenter)

    /**
     * Maps a registration result code to logging, analytics and view calls. Result 0 is success,
     * -3 is only logged as "success_in_cls", and 1 is logged as "failure_in_registration" but then
     * reaches neither branch below. Any other code runs the failure branch.
     */
    class RegistrationCallback(val presenter: SetupPresenter) {
        fun onRegistrationResult(result: Int, printer: Printer?) {
            // With no attached view the whole result is dropped, including the analytics.
            if (presenter.view != null) {
                val connectionTypeStr = if (presenter.setupType == 0) "infra" else "direct"
                if (result == 0) {
                    presenter.sendClsResult(printer, connectionTypeStr, "success_in_registration", null, null)
                } else if (result == -3) {
                    presenter.sendClsResult(null, connectionTypeStr, "success_in_cls", null, null)
                } else {
                    presenter.sendClsResult(null, connectionTypeStr, "failure_in_registration", null, null)
                }
                if (result == 0) {
                    // By this point the success event has already been sent, even if the check
                    // throws.
                    if (printer == null) throw IllegalArgumentException("printer cannot be null.")
                    val analyticsName = if (presenter.setupType == 0) "RegistOKAfterSetupInfra" else "RegistOKAfterSetupDirect"
                    PrinterRegistrar.register(printer, presenter.analytics, analyticsName, 1)
                    val key = presenter.analytics.getKey(printer)
                    // A key equal to "None" is not stored as the current analytics key.
                    if ("None" != key) presenter.analytics.setKey(key)
                    val info = Analytics.getInfo(printer)
                    if (printer is ConnectionPrinter) {
                        // Only connection types 0, 1 and 2 are recorded; any other value records
                        // nothing.
                        when ((printer as ConnectionPrinter).connectionType) {
                            0 -> presenter.analytics.record(1, "ConWifi", info)
                            1 -> presenter.analytics.record(1, "ConAP", info)
                            2 -> presenter.analytics.record(1, "ConDirectWifiDirect", info)
                        }
                    }
                    presenter.analytics.flush()
                    if (presenter.usingSavedNetwork) {
                        Tracker.setting("setup_using_saved_network_info", "success")
                    }
                    // The SSID is saved only for infra setup, because direct setup never joined an
                    // access point.
                    if (presenter.setupType == 0) {
                        SavedNetworkStore.saveSsid(MyApplication.getInstance())
                    }
                    presenter.view!!.onSetupFinished(-1, presenter.setupType, presenter.targetAddress, presenter.autoSetupFlag)
                } else if (result != 1) {
                    // Only -2 counts as a registration failure in analytics; for example, -5 still
                    // fails in the view but tracks nothing here.
                    if (result == -2) {
                        val analyticsName = if (presenter.setupType == 0) "RegistNGAfterSetupInfra" else "RegistNGAfterSetupDirect"
                        presenter.analytics.track(analyticsName)
                        presenter.analytics.flush()
                    }
                    // The retry screen depends on allowRetryFlag, but onSetupFailed below is
                    // called in either case.
                    if (presenter.allowRetryFlag) {
                        presenter.view!!.showSetupFailure(presenter.targetAddress, presenter.setupType, presenter.autoSetupFlag)
                    }
                    if (presenter.usingSavedNetwork) {
                        Tracker.setting("setup_using_saved_network_info", "failure")
                        if (presenter.setupType == 0) {
                            SavedNetworkStore.saveSsid(MyApplication.getInstance())
                        }
                    }
                    // Read later by onStop when it reports the final outcome.
                    presenter.errorOccurred = true
                    presenter.view!!.onSetupFailed(1, presenter.setupType, presenter.autoSetupFlag, presenter.targetAddress, true, presenter.printerModel)
                }
            }
        }
    }

    /**
     * Both outcomes of the TaskRunner are posted to a main-looper Handler, so the view is touched
     * only on the main thread.
     */
    class GuideYesCallback(val presenter: SetupPresenter) : TaskRunner.Callback {
        override fun onFailure() {
            Handler(Looper.getMainLooper()).post(GuideYesFailureRunnable(this))
        }

        override fun onSuccess() {
            Handler(Looper.getMainLooper()).post(GuideYesSuccessRunnable(this))
        }

        class GuideYesFailureRunnable(val callback: GuideYesCallback) : Runnable {
            override fun run() {
                // On failure the screen goes back to step 4.
                callback.presenter.view!!.showStep(4, false)
            }
        }

        class GuideYesSuccessRunnable(val callback: GuideYesCallback) : Runnable {
            override fun run() {
                callback.presenter.view!!.hideDialog()
                val presenter = callback.presenter
                presenter.view!!.setGuide(GuideKind.ACCEPTED)
                val v = presenter.view!!
                val target = presenter.targetAddress
                // Finishes with code 3 and a setup type of 0, whatever setupType the presenter
                // currently holds.
                v.onSetupFinished(3, 0, target, presenter.autoSetupFlag)
            }
        }
    }

    /**
     * Unlike the yes path, success here only closes the dialog and records DECLINED; the setup is
     * not finished.
     */
    class GuideNoCallback(val presenter: SetupPresenter) : TaskRunner.Callback {
        override fun onFailure() {
            Handler(Looper.getMainLooper()).post(GuideNoFailureRunnable(this))
        }

        override fun onSuccess() {
            Handler(Looper.getMainLooper()).post(GuideNoSuccessRunnable(this))
        }

        class GuideNoFailureRunnable(val callback: GuideNoCallback) : Runnable {
            override fun run() {
                callback.presenter.view!!.showStep(4, false)
            }
        }

        class GuideNoSuccessRunnable(val callback: GuideNoCallback) : Runnable {
            override fun run() {
                callback.presenter.view!!.hideDialog()
                callback.presenter.view!!.setGuide(GuideKind.DECLINED)
            }
        }
    }

    /**
     * Type accepted by startWorker; ReleaseTask, RetryTask, FoundSsidTask and ScanTask are all
     * passed in as listeners.
     */
    interface ReleaseListener {
        fun onRelease()
    }

    companion object {
        /**
         * Kept in the companion, so all presenter instances share it; startWorker interrupts the
         * previous thread before replacing it.
         */
        var workerThread: Thread? = null

        /**
         * Handles the result of sending settings to the printer. Zero goes on to registration. Any
         * other code starts a retry or release worker and logs a failure whose type depends on
         * sendingReservedInfo. For example, result 5 with sendingReservedInfo false logs detail
         * "error_5" and type "send_infra_setting".
         */
        @JvmStatic
        fun onSetupResult(presenter: SetupPresenter, result: Int) {
            if (presenter.setupDevice == null) throw IllegalStateException("mSetupDevice cannot be null.")
            if (result == 0) {
                presenter.analytics.track("CablelessSendInfra")
                presenter.analytics.flush()
                presenter.startRegistration()
            } else {
                presenter.prepareConnectionManagerResult(result)
                if (presenter.sendingReservedInfo) {
                    presenter.sendFailureResult("error_$result", "send_reserved_ap_info")
                } else {
                    presenter.sendFailureResult("error_$result", "send_infra_setting")
                }
            }
        }

        /**
         * Treats null and "" the same, so sendClsResult leaves out both.
         */
        @JvmStatic
        fun isEmpty(str: String?): Boolean {
            return str == null || "" == str
        }
    }

    /**
     * Fixed at construction. A later onSetupDeviceChanged does not change it, so runSetupDevice
     * still chooses its phase from the device given to the constructor.
     */
    val hasSetupDevice = setupDevice != null

    /**
     * Indexed by selectedIndex in the access-point methods. These methods assume the array is set
     * and the index is valid.
     */
    var apInfos: Array<ApInfo>? = null
    var allowFallback = false
    var targetAddress: String? = null
    var setupStarted = false
    var deviceBusy = false
    var cancelledByUser = false
    val searchQueue = SearchQueue()
    val connectionManager = ConnectionManager()
    val registrationManager = RegistrationManager()
    val mainTaskQueue = TimedTaskQueue()
    /**
     * Replaced, not reused, in onWaitStart, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    var timeoutTimer = Timer()
    /**
     * Set to true each time onWaitStart arms the 30-second timeout.
     */
    val timedOut = AtomicBoolean(false)
    val resumeTaskQueue = TimedTaskQueue()
    val pauseTaskQueue = TimedTaskQueue()
    var errorOccurred = false
    var pendingRetry = false
    /**
     * -1 means no access point is chosen. connectNewNetwork checks for it, but the other indexing
     * methods do not.
     */
    var selectedIndex = -1
    /**
     * Set to 2, 3 or 6 by onSetupStepTwo, onPhaseThree and onOtherConnectionGuide.
     */
    var phase = -1
    var printerModel: String? = null
    var usingSavedNetwork = false
    val appContext: Context = MyApplication.getInstance().applicationContext
    val analytics = Analytics.getInstance()
    var connectedSsid = connectedSsid
    var finished = false
    var waitingForPrinter = false
    var openedWifiSettings = false
    var sendingReservedInfo = false
    var infoText: String? = null
    var copyText: String? = null
    /**
     * Starts with a count of 0, so waiting on it returns at once until the first pause. Each
     * onPause swaps in a new latch of 1, and onResume releases it, which lets background work
     * block until the activity is in the foreground again.
     */
    var resumeLatch = CountDownLatch(0)
    var view: SetupView? = null

    init {
        Handler(Looper.getMainLooper())
        // Quote characters are removed, so an SSID reported as "\"Home\"" is stored as Home. The
        // same cleanup is repeated in startDirectConnection.
        if (this.connectedSsid == null) {
            val currentSsid = WifiUtil.getSsid(MyApplication.getInstance())
            this.connectedSsid = currentSsid
            if (currentSsid != null) {
                this.connectedSsid = currentSsid.replace("\"", "")
            }
        }
        // Only the latch is touched here; the rest of the resume and stop handling goes through
        // onResume and onStop.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                resumeLatch = CountDownLatch(1)
            }
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                resumeLatch.countDown()
            }
        })
    }

    /**
     * Any view that is not a SetupView fails with ClassCastException.
     */
    override fun attach(baseView: MvpView) {
        view = baseView as SetupView
    }

    /**
     * The watcher, the search and the connection are stopped only while waiting for the printer.
     * The timer is always cancelled, and any view!! call after this throws.
     */
    override fun detach() {
        if (waitingForPrinter) {
            NetworkWatcher.getInstance(MyApplication.getInstance()).stop()
            searchQueue.cancel()
            cancelConnectionAttempt()
        }
        timeoutTimer.cancel()
        view = null
    }

    /**
     * Type 0 copies copyText, 1 resets the network UI, and 2 interrupts the connection thread and
     * finishes with code 0. Any other value throws.
     */
    override fun onClipboardAction(type: Int) {
        when (type) {
            0 -> {
                val clipboard = appContext.getSystemService("clipboard")!!
                    .let { it as ClipboardManager }
                clipboard.setText(copyText)
                // From API 33 the system shows its own clipboard confirmation, so the view's
                // message is only shown on older versions.
                if (Build.VERSION.SDK_INT <= 32) {
                    view!!.onCopied()
                }
            }
            1 -> resetConnectionUi()
            2 -> {
                val conn = connectionManager.setupConnection
                conn?.thread?.interrupt()
                view!!.onSetupFinished(0, -1, targetAddress, autoSetupFlag)
            }
            else -> throw IllegalStateException("")
        }
    }

    /**
     * Any running search and connection are cancelled first, so switching steps never leaves work
     * from the previous step running. Step 4 has no screen name here.
     */
    override fun onStepChanged(step: Int) {
        searchQueue.cancel()
        cancelConnectionAttempt()
        when (step) {
            0 -> Tracker.screen("WiFiSetup")
            1 -> Tracker.screen("PrepareConnection")
            2 -> Tracker.screen("TapConnectButton")
            3 -> Tracker.screen("LaunchAndConnectCLSU")
            5 -> Tracker.screen("SetupExecution")
        }
        setupStep = step
        when (step) {
            4 -> startScanning()
            5 -> {
                // pendingRetry is used only when Wi-Fi is up; otherwise it stays set for the next
                // visit to step 5.
                if (NetworkUtil.isWifiConnected(MyApplication.getInstance()) && pendingRetry) {
                    pendingRetry = false
                    startDirectConnection()
                } else if (autoSetupFlag) {
                    // In auto mode the connection counts as ready only when the supplicant state
                    // is COMPLETED. Until then, a connection is prepared and the view waits for
                    // the network.
                    val wifiManager = appContext.applicationContext.getSystemService("wifi") as WifiManager?
                    val info: WifiInfo? = wifiManager?.connectionInfo
                    val connected = info != null && info.supplicantState == SupplicantState.COMPLETED
                    if (!connected) {
                        prepareConnectionManager()
                        view!!.showWaitingForNetwork()
                    } else {
                        startDirectConnection()
                    }
                } else {
                    startDirectConnection()
                }
            }
        }
    }

    /**
     * Both branches end on the network settings; the dialog is closed first only when Wi-Fi is not
     * connected.
     */
    fun resetConnectionUi() {
        if (NetworkUtil.isWifiConnected(MyApplication.getInstance())) {
            view!!.showNetworkSettings()
        } else {
            view!!.hideDialog()
            view!!.showNetworkSettings()
        }
    }

    /**
     * cancelledByUser is set before the cancel. As a result, cancelConnectionAttempt passes false
     * to cancel and does not close the connection dialog.
     */
    override fun onOtherConnectionGuide() {
        cancelledByUser = true
        phase = 6
        view!!.showStep(4, false)
        cancelConnectionAttempt()
        sendClsResult(null, null, "guide_other_connection_method", null, null)
    }

    /**
     * Coming from the scan only switches to the waiting screen. Otherwise the connection is
     * dropped, permissions are requested on API 29+ or a ClsDialog is shown on older versions, and
     * the setup ends with code 0.
     */
    override fun onSetupCancel(fromScan: Boolean) {
        if (fromScan) {
            view!!.showWaitingForNetwork()
        } else {
            cancelConnectionAttempt()
            val ctx = MyApplication.getInstance()
            if (Build.VERSION.SDK_INT >= 29) {
                Permissions.request(ctx)
            } else {
                try {
                    // Any failure to show the dialog is swallowed, so finishing the setup below
                    // still runs.
                    ClsDialog(MyApplication.getInstance(), 0, true).show()
                } catch (e: Exception) {
                    /* ignored */
                }
            }
            view!!.onSetupFinished(0, -1, targetAddress, autoSetupFlag)
        }
    }

    /**
     * -1 connects to the given SSID; any other value reshows the list. The fallback option is
     * offered only when autoSetupFlag and allowFallback are both true.
     */
    override fun onSsidSelected(which: Int, ssid: String?) {
        if (which != -1) {
            view!!.showApList(apInfos, autoSetupFlag && allowFallback)
        } else {
            connectToSsid(ssid)
        }
    }

    /**
     * When the SSID matches the saved one, the stored password is fed to onPasswordResult as if
     * the user confirmed it (-1). That path indexes apInfos, so selectedIndex must already be
     * valid.
     */
    fun connectToSsid(ssid: String?) {
        val prefs: SharedPreferences? = SavedNetworkStore.getPreferences(MyApplication.getInstance())
        if (prefs != null) {
            val saved = prefs.getString("preference_key_ssid", null)
            if (ssid != null && ssid == saved) {
                val password = prefs.getString("preference_key_password", null)
                usingSavedNetwork = true
                onPasswordResult(-1, password)
                return
            }
        }
        connectNewNetwork(ssid)
    }

    /**
     * Without a selected access point only the SSID is filled in; with one, its authType is copied
     * and the password is left null.
     */
    fun connectNewNetwork(ssid: String?) {
        val info = ApInfo()
        info.ssid = ssid
        if (apInfos != null && selectedIndex != -1) {
            val apInfo = apInfos!![selectedIndex]
            info.ssid = ssid
            info.password = null
            info.kind = 0
            info.authType = apInfo.authType
            info.mode = 0
        }
        view!!.connectToAp(info)
    }

    override fun onApSelected(which: Int) {
        selectedIndex = which
        connectSelectedPrinter()
    }

    /**
     * Tries an empty password first. If checkPassword accepts it (returns 0), the connection
     * starts at once; otherwise the view is asked to collect a password for this access point.
     */
    fun connectSelectedPrinter() {
        val apInfo = apInfos!![selectedIndex]
        // The empty password stays on the ApInfo on the dialog path too, until onPasswordResult
        // overwrites it.
        apInfo.password = ""
        val checkResult = SetupUtil.checkPassword(apInfo.authType, "")
        if (checkResult == 0) {
            view!!.showStep(3, deviceBusy)
            connectionManager.connect(apInfo, sendingReservedInfo, connectedSsid)
        } else {
            view!!.connectToAp(apInfo)
        }
    }

    override fun onRetryConnection() {
        cancelConnectionAttempt()
        view!!.onSetupFinished(0, -1, targetAddress, autoSetupFlag)
    }

    /**
     * Result -1 is a confirmed password and -2 goes back to the list; any other result is ignored.
     * A checkPassword result other than 0, -1 or -2 is ignored without a message.
     */
    override fun onPasswordResult(result: Int, password: String?) {
        val apInfo = apInfos!![selectedIndex]
        if (result == -1) {
            val checkResult = SetupUtil.checkPassword(apInfo.authType, password)
            if (checkResult == 0) {
                view!!.showStep(3, deviceBusy)
                apInfo.password = password
                connectionManager.connect(apInfo, sendingReservedInfo, connectedSsid)
            } else if (checkResult == -1 || checkResult == -2) {
                view!!.showConnectError(checkResult)
            }
        } else if (result == -2) {
            view!!.showApList(apInfos, autoSetupFlag && allowFallback)
        }
    }

    /**
     * Only phases 2 and 3 are accepted; for example, phase 4 throws before anything is cancelled.
     */
    override fun onPhaseChanged(phase: Int) {
        if (phase != 2 && phase != 3) {
            throw IllegalArgumentException(Strings.format(phase, "Invalid phase: "))
        }
        cancelConnectionAttempt()
    }

    override fun onStopSearch() {
        connectionManager.release()
    }

    override fun onPhaseThree() {
        phase = 3
        runSetupDevice()
    }

    /**
     * -1 switches to direct setup (type 1). It starts the connection if none is running, or
     * otherwise restarts the manager on step 3. Any other result cancels, shows an error only when
     * no live connection was cancelled, and always marks the setup as failed.
     */
    override fun onDirectResult(result: Int) {
        if (result == -1) {
            setupType = 1
            if (!setupStarted) {
                startDirectConnection()
            } else {
                view!!.showStep(3, deviceBusy)
                Tracker.screen("ConnectDirect")
                connectionManager.start()
            }
        } else {
            if (!cancelConnectionAttempt()) {
                view!!.showError()
            }
            errorOccurred = true
        }
    }

    override fun onShowFaq() {
        analytics.track("CablelessConnectSelectFAQManual")
        analytics.flush()
        view!!.showFaq()
    }

    /**
     * Only the guide answer is tracked here; the UI changes come from GuideNoCallback once the
     * TaskRunner finishes.
     */
    override fun onGuideNo() {
        Tracker.event("OtherConnectionMethodGuide", "no")
        TaskRunner().run(GuideNoCallback(this))
    }

    override fun onGuideYes() {
        Tracker.event("OtherConnectionMethodGuide", "yes")
        TaskRunner().run(GuideYesCallback(this))
    }

    override fun onDeviceNotFound() {
        view!!.showError()
    }

    override fun onStartExecution() {
        view!!.showPhase(5)
    }

    /**
     * -1 reuses the currently connected SSID; any other value looks for the saved SSID among the
     * scanned access points.
     */
    override fun onNetworkSelected(which: Int) {
        if (which == -1) {
            connectToSsid(connectedSsid)
        } else {
            connectToFoundSsid()
        }
    }

    /**
     * Declining cancels the connection and reports a failure with code 0 and no setup type (-1).
     */
    override fun onRegisterDevice(confirmed: Boolean) {
        if (confirmed) {
            startRegistration()
        } else {
            cancelConnectionAttempt()
            errorOccurred = true
            view!!.onSetupFailed(0, -1, autoSetupFlag, targetAddress, true, printerModel)
        }
    }

    /**
     * Only the current device changes; hasSetupDevice keeps its value from construction.
     */
    override fun onSetupDeviceChanged(device: SetupDevice) {
        setupDevice = device
        view!!.showPhase(5)
    }

    /**
     * With a device given at construction, it is prepared and must report status 0 before phase 5
     * is shown; otherwise phase 4 is shown.
     */
    fun runSetupDevice() {
        if (hasSetupDevice) {
            if (setupDevice == null) throw IllegalStateException("setup device cannot be null if specified.")
            setupDevice!!.prepare()
            if (setupDevice!!.status != 0) {
                throw IllegalStateException("unknown setup device")
            }
            view!!.showPhase(5)
        } else {
            view!!.showPhase(4)
        }
    }

    /**
     * Auto mode is tracked no matter which type is passed. A manual type must be 0 or 1, but both
     * fields are assigned before the check. For example, type 2 with auto false leaves setupType
     * at 2 and then throws.
     */
    override fun onExecuteSetup(type: Int, auto: Boolean) {
        autoSetupFlag = auto
        setupType = type
        if (auto) {
            val a = Analytics.getInstance()
            a.track("CablelessExecAuto")
            a.flush()
        } else if (type == 0) {
            analytics.track("CablelessExecInfra")
            analytics.flush()
        } else if (type == 1) {
            analytics.track("CablelessExecAP")
            analytics.flush()
        } else {
            throw IllegalArgumentException("Invalid combination of parameter(s).")
        }
        view!!.showPhase(1)
    }

    /**
     * openedWifiSettings makes the next onResume and onStop skip their normal work.
     */
    override fun onSkipNetwork() {
        if (NetworkUtil.isWifiConnected(MyApplication.getInstance())) {
            openedWifiSettings = true
        }
        resetConnectionUi()
    }

    /**
     * The order matters. While waiting for the printer, nothing else runs: a connected Wi-Fi keeps
     * the wait going, and a lost one ends it. The Wi-Fi-settings flag is cleared once and returns
     * early. Only after both checks does the network watcher restart.
     */
    override fun onResume(fromFragment: Boolean) {
        if (waitingForPrinter) {
            if (NetworkUtil.isWifiConnected(MyApplication.getInstance())) return
            waitingForPrinter = false
            connectionManager.release()
            return
        }
        if (openedWifiSettings) {
            openedWifiSettings = false
            connectionManager.release()
            return
        }
        NetworkWatcher.getInstance(MyApplication.getInstance()).start()
        if (fromFragment) {
            // Locked on registrationManager so the release does not overlap other use of the same
            // manager.
            synchronized(registrationManager) {
                registrationManager.controller.release()
            }
            return
        }
        // Step 4 is the scanning step, so the scan is restarted on return.
        if (setupStep == 4) {
            startScanning()
        }
        if (cancelledByUser) {
            view!!.onResumeRequested()
        }
    }

    /**
     * Leaving the screen while waiting for the printer or while in Wi-Fi settings keeps all work
     * alive. The task queues are cancelled only if Wi-Fi is up. A failure is reported only when a
     * connection was cancelled (finished) and the user did not cancel it.
     */
    override fun onStop() {
        if (waitingForPrinter) return
        if (openedWifiSettings) return
        NetworkWatcher.getInstance(MyApplication.getInstance()).stop()
        searchQueue.cancel()
        if (NetworkUtil.isWifiConnected(MyApplication.getInstance())) {
            resumeTaskQueue.cancel()
            pauseTaskQueue.cancel()
            mainTaskQueue.cancel()
        }
        if (cancelledByUser) return
        if (finished) {
            view!!.onSetupFailed(0, -1, autoSetupFlag, targetAddress, errorOccurred, printerModel)
        }
    }

    override fun onConnectRequested() {
        connectSelectedPrinter()
    }

    /**
     * With Wi-Fi up, a new timer is armed for 30000 ms (30 s) to run TimeoutTask, and ResumeTask
     * is queued. waitingForPrinter is set either way.
     */
    override fun onWaitStart(deviceAddress: String?) {
        if (NetworkUtil.isWifiConnected(MyApplication.getInstance())) {
            timedOut.set(true)
            timeoutTimer.cancel()
            timeoutTimer = Timer()
            timeoutTimer.schedule(TimeoutTask(this, deviceAddress), 30000)
            val task = ResumeTask(this, deviceAddress)
            resumeTaskQueue.submit(TimedTaskQueue.Item(task, 100))
            view?.showWaiting()
        }
        waitingForPrinter = true
        connectionManager.release()
    }

    /**
     * The result flags are reset on every call, even when the early return below is taken because
     * a connection is already running.
     */
    fun startDirectConnection() {
        finished = false
        errorOccurred = false
        printerModel = null
        if (setupStarted) return
        // In auto mode an unchosen type (-1) defaults to infra (0).
        if (autoSetupFlag && setupType == -1) {
            setupType = 0
        }
        if (setupDevice == null) throw IllegalStateException("Setup device cannot be null.")
        deviceBusy = setupDevice!!.status != 0
        if (connectedSsid == null) {
            val currentSsid = WifiUtil.getSsid(MyApplication.getInstance())
            connectedSsid = currentSsid
            if (currentSsid != null) {
                connectedSsid = currentSsid.replace("\"", "")
            }
        }
        // A new SetupConnection is built here, before the support check, and stays in
        // connectionManager even when that check fails.
        prepareConnectionManager()
        if (!SetupSupport.isSupported()) {
            view!!.showPermissionError()
            return
        }
        // Status 0 shows step 1; otherwise infra shows step 2 and direct shows step 3. For
        // example, status 1 with setupType 0 gives 2.
        val stepDisplay = if (setupDevice!!.status == 0) 1 else if (setupType == 0) 2 else 3
        // Shown after a 150 ms delay on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            view!!.showStep(stepDisplay, deviceBusy)
        }, 150L)

        if (setupDevice!!.status != 0) {
            throw IllegalStateException()
        }
        val manager = connectionManager
        // The connection is started under the manager lock with the printer's own SSID and an
        // empty password. started is set so cancelConnectionAttempt counts it as live.
        synchronized(manager.lock) {
            val conn = manager.setupConnection
            if (conn != null) {
                val ap = ApInfo()
                ap.ssid = conn.printer.ssid
                ap.password = ""
                conn.started = true
                conn.run(0, ConnectTask(conn, ap))
            }
        }
        // Blocks a second start until cancelConnectionAttempt clears it.
        setupStarted = true
    }

    /**
     * The check and the submit run under the queue's lock, so at most one search is queued from
     * here at a time.
     */
    fun startScanning() {
        val queue: TaskQueue = searchQueue
        val holder = PresenterHolder(this)
        synchronized(queue) {
            if (!queue.isRunning()) {
                queue.submit(SearchQueue.Item(holder))
            }
        }
    }

    override fun onChooseMode(modeSelected: Boolean) {
        view!!.showPhase(if (modeSelected) 2 else 3)
    }

    override fun onSetupStepTwo() {
        phase = 2
        runSetupDevice()
    }

    override fun onPendingRetry() {
        pendingRetry = true
    }

    /**
     * Returns true only when a live connection (active or started, and not stopped) was cancelled,
     * and setupConnection is cleared either way. The value passed to cancel is true unless the
     * user cancelled. onDirectResult uses the return value to decide whether to show an error.
     */
    fun cancelConnectionAttempt(): Boolean {
        val userCancelled = !cancelledByUser
        var hasConnection = false
        synchronized(connectionManager.lock) {
            val conn = connectionManager.setupConnection
            if (conn != null && (conn.active || conn.started) && !conn.stopped) {
                hasConnection = true
            }
            if (hasConnection) {
                conn!!.cancel(userCancelled)
            }
            connectionManager.setupConnection = null
        }
        // Only a real cancel marks the setup as finished and clears setupStarted, so
        // startDirectConnection can run again.
        if (hasConnection) {
            finished = true
            if (!cancelledByUser) {
                view!!.hideConnectionDialog()
            }
            if (SetupSupport.isRunning()) {
                SetupSupport.stop()
            }
            setupStarted = false
            return true
        }
        return false
    }

    /**
     * Logs "failure_in_cls" with no printer and no connection type.
     */
    fun sendFailureResult(subResult: String?, analyticsType: String?) {
        sendClsResult(null, null, "failure_in_cls", subResult, analyticsType)
    }

    /**
     * Builds the logged bundle. The printer name comes from the printer's model name, or else from
     * the "MDL" field of printerModel. Null or empty values are left out, but result is always
     * present.
     */
    fun sendClsResult(
        printer: Printer?,
        connectionType: String?,
        result: String,
        subResult: String?,
        analyticsType: String?
    ) {
        val params = Bundle()
        if (printer != null) {
            val printerName = printer.getModelName()
            if (!isEmpty(printerName)) {
                params.putString("printer_name", printerName)
            }
        } else {
            val model = printerModel
            if (model != null) {
                val modelName = DeviceIdParser.getField(model, "MDL")
                if (!isEmpty(modelName)) {
                    params.putString("printer_name", modelName)
                }
            }
        }
        if (!isEmpty(connectionType)) {
            params.putString("connection_type", connectionType)
        }
        params.putString("result", result)
        if (!isEmpty(subResult)) {
            params.putString("detail", subResult)
        }
        if (!isEmpty(analyticsType)) {
            params.putString("type", analyticsType)
        }
        Tracker.cls("cls_result", params)
    }

    /**
     * Replaces the manager's SetupConnection under its lock. The result callback is ignored while
     * no view is attached. A nonzero result starts the retry or release worker and logs type
     * "send_reserved_ssid"; zero resumes the manager.
     */
    fun prepareConnectionManager() {
        val manager = connectionManager
        val device = setupDevice
        val callback = object {
            fun onResult(result: Int) {
                if (view != null) {
                    if (result != 0) {
                        prepareConnectionManagerResult(result)
                        sendFailureResult("error_$result", "send_reserved_ssid")
                    } else {
                        connectionManager.resume()
                    }
                }
            }
        }
        synchronized(manager.lock) {
            val context = MyApplication.getInstance()
            val listener = ConnectionManager.ResultListener(manager, callback)
            // Class-level locks are taken before the connection is created.
            synchronized(SetupLock::class.java) {}
            synchronized(ConnectionLock::class.java) {}
            manager.setupConnection = SetupConnection(context, listener, device)
        }
    }

    /**
     * Only -2 together with network type 0 starts the release task; every other code starts
     * RetryTask with the same code.
     */
    fun prepareConnectionManagerResult(result: Int) {
        if (result == -2 && WifiUtil.getNetworkType(MyApplication.getInstance()) == 0) {
            startWorker(ReleaseTask(16, this))
        } else {
            startWorker(RetryTask(this, result))
        }
    }

    /**
     * Infra passes the selected access point's SSID, and direct passes none. A false return from
     * start shows the retry screen when allowed and finishes with code 1.
     */
    fun startRegistration() {
        val callback = RegistrationCallback(this)
        val device = setupDevice ?: throw IllegalStateException("mSetupDevice cannot be null.")
        val result = when (setupType) {
            0 -> {
                val ssid = apInfos!![selectedIndex].ssid
                registrationManager.start(0, device, ssid, callback, setupParams)
            }
            1 -> registrationManager.start(1, device, null, callback, setupParams)
            else -> throw IllegalStateException("Unknown setup type: $setupType")
        }
        if (!result) {
            if (allowRetryFlag) {
                view!!.showSetupFailure(targetAddress, setupType, autoSetupFlag)
            }
            view!!.onSetupFinished(1, setupType, targetAddress, autoSetupFlag)
        }
    }

    /**
     * Keeps a single worker: a live previous thread is interrupted but not waited for before the
     * new one starts.
     */
    fun startWorker(listener: ReleaseListener) {
        if (workerThread != null && workerThread!!.isAlive) {
            workerThread!!.interrupt()
        }
        workerThread = Thread(WorkerTask(9, this, listener))
        workerThread!!.start()
    }

    /**
     * The first access point whose SSID equals the saved one is selected and handed to
     * FoundSsidTask. With no match, ScanTask runs instead, and nothing runs when apInfos is null.
     */
    fun connectToFoundSsid() {
        val prefs: SharedPreferences? = SavedNetworkStore.getPreferences(MyApplication.getInstance())
        if (prefs != null) {
            val saved = prefs.getString("preference_key_ssid", null)
            if (saved != null && apInfos != null) {
                var i = 0
                while (i < apInfos!!.size) {
                    if (saved == apInfos!![i].ssid) {
                        selectedIndex = i
                        startWorker(FoundSsidTask(this, 1))
                        return
                    }
                    i++
                }
            }
        }
        if (apInfos != null) {
            startWorker(ScanTask(this, 0))
        }
    }
}
