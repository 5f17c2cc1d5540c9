/*
 * Drives a printer-selection screen. It starts a search, either through Search with searchCallback
 * or, when the device has the ARC feature, through ConnectionHelper's discovery listener. Each
 * printer found is added to the shared printers list and shown on the attached MainScreenView.
 * When the user picks an entry by position, selectPrinter reuses a registered printer, fetches
 * details through wifiConnector, or finishes directly; finishWithSelection then registers the
 * printer, writes actions and history to PrinterSettings and starts a result Intent. A separate
 * diagnosis path sets state to 0, stores its mode in nextAction and calls setupFlow.startUpdate,
 * so resume can restart that mode later. Most view-facing handlers return early while view is
 * null, so they do nothing before attach or after detach.
 */
package app.printer.select3

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pGroup
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.obratia.PrinterDevice as CpnpPrinter
import app.discovery.PrinterDiscovery
import app.discovery.PrinterInfo
import app.net.NetUtils
import app.net.NetworkUtils
import app.net.WakeLockController
import app.printer.discovery.PrinterErrorReporter
import app.printer.discovery.PrinterFetcher
import app.printer.discovery.Search
import app.printer.discovery.SearchSourceWrapper
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.model.SupportedModelChecker
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer.notify.SingleUseGate
import app.printer2.ListLoader
import app.printer2.PrinterRegistration
import app.printer2.PrinterSettingsUpdater
import app.printer4.PrintHelper
import app.search.UdpSearch
import app.settings.SettingsIntents
import app.tasks3.PrinterStatusMonitor
import app.view.MainPresenter
import app.view.MainScreenView
import app.wifidirect.NetworkState
import app.wifidirect.P2pChannelHolder
import arc.network.ArcSystemUtils
import device.session.RemotePrinter
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import base.TaskContext
import reconnect.ConnectionHelper
import reconnect.NoOpSearchListener
import p2p.P2pConnection
import printer.IjPrinter
import printer.registration.PrinterRegistrar
import printer.Printer
import ssid.SsidPrefixes
import app.printer3.PrinterUpdater
import java.util.Timer

/**
 * connectionMode is read as 0 for infrastructure and 1 for direct: onPrinterConnected logs "infra"
 * and "direct" for these values. A value of 1 also hides the print-test entry in onLoad and
 * onSetEnabled. sessionData is the input handed to every setupFlow.startUpdate call.
 */
class PrinterSelectPresenter(
    @JvmField val useCablelessFlow: Boolean,
    @JvmField var cablelessMode: Boolean,
    @JvmField var connectionMode: Int,
    @JvmField var autoMode: Boolean,
    @JvmField var deviceId: String?,
    @JvmField val settingsStore: PrinterRegistrar,
    @JvmField var sessionData: ByteArray?,
    @JvmField var modelName: String?,
    @JvmField var diagnoseOnly: Boolean,
    @JvmField var printTestSupported: Boolean,
    @JvmField var hostDeviceId: String?
) : MainPresenter() {

    /**
     * Set by onCancelSelection and cleared again on the non-ARC path of onSelectTray. While it is
     * true, finishWithSelection still reports the printer error but returns before registering.
     */
    @JvmField
    var closed = false

    /**
     * Set by selectPrinter when the chosen printer is already registered. Only
     * onTrimmingRemoveResult(-1) reads it, and it clears the flag before its own view check, so
     * the flag is consumed even when no view is attached.
     */
    @JvmField
    var resultPending = false

    @JvmField
    var view: MainScreenView? = null

    /**
     * When non-null, onSelectTray selects directly from this list. Otherwise it reloads the
     * registered list and continues through PrinterListCallback.
     */
    @JvmField
    var cachedList: ArrayList<Printer?>? = null

    @JvmField
    var selectedPrinter: Printer? = null

    /**
     * Set only after PrinterRegistration.register returns something other than -2. detach records
     * "PNoSelectOnCloseView" while this is still false.
     */
    @JvmField
    var printerSelected = false

    /**
     * Set inside onPrinterFound even when the found device was a duplicate or was dropped as a
     * Wi-Fi Direct access point. The only condition is that a view was attached at the time.
     */
    @JvmField
    var searchCompleted = false

    /**
     * Written from the search worker thread in onPrinterFound and read by position in
     * selectPrinter. Every access therefore synchronizes on the list itself.
     */
    @JvmField
    val printers = ArrayList<Printer?>()

    /**
     * The ARC discovery lists are cleared together in startSearch. onSelectTray and selectPrinter
     * read discoveredNames and nsdInfos with the same position used for printers, so all of them
     * must stay index-aligned.
     */
    @JvmField
    val discoveredDevices = ArrayList<Any>()

    @JvmField
    val discoveredNames = ArrayList<String>()

    @JvmField
    val nsdInfos = ArrayList<PrinterInfo>()

    /**
     * True from onFinish until a search or connection restarts. While it is true, resume resumes
     * by state and does not start a new search.
     */
    @JvmField
    var diagnosing = false

    /**
     * resume only acts on 0 (restart diagnosis with nextAction), 2 (empty view) and 3 (setup
     * view). Values 1 and 4 make resume return without doing anything.
     */
    @JvmField
    var state = 0

    init {
        Handler(Looper.getMainLooper())
    }

    // Mode of the last diagnosis started on the updater
    @JvmField
    var nextAction = 0

    /**
     * Handed to the 500 ms StatusPollTask that startSearch queues on taskQueue. Each update is
     * forwarded to view.showItemAt, and updates are dropped while no view is attached.
     */
    @JvmField
    val progressListener: PrinterStatusMonitor.PrinterStatusListener =
        object : PrinterStatusMonitor.PrinterStatusListener {
            override fun onStatusChanged(taskId: Int, message: String?) {
                val v = view
                if (v != null) {
                    v.showItemAt(taskId, message)
                }
            }
        }

    /**
     * Passed to searchController.start by startSearch and by every handler that restarts the
     * search after a diagnosis (onResetup, onConnect, onDisconnect and others).
     */
    @JvmField
    val searchCallback: Search.Callback = object : Search.Callback {
        @WorkerThread
        override fun onSearchFinished() {
            throw UnsupportedOperationException("Should not call this callback.")
        }

        // Runs on the search worker. The duplicate check and the later add hold the printers lock
        // separately, and a device already in the list is neither shown again nor re-added.
        @WorkerThread
        override fun onPrinterFound(device: Printer) {
            val v = view
            if (v != null) {
                if (!synchronized(printers) { printers.contains(device) }) {
                    val isPrinterDevice = device is PrinterDevice
                    val pDevice = if (isPrinterDevice) device as PrinterDevice else null

                    // A Wi-Fi Direct printer whose address is the connected access point is not listed.
                    if (pDevice != null && pDevice.connectionType == 2
                        && NetworkUtils.getWifiBssid(MyApplication.getAppContext())
                            ?.equals(pDevice.macAddress, ignoreCase = true) == true
                    ) {
                        // Only when Wi-Fi Direct is up and the current group owner's address
                        // matches the printer's MAC is the P2P connection dropped. In that case
                        // the printer is still left out of the list.
                        try {
                            val context: Context = MyApplication.getAppContext()
                            val connection = P2pConnection(context.applicationContext, 0, false)
                            val macAddress = pDevice.macAddress
                            if (NetworkState.instance.isWifiDirectConnected()) {
                                val group: WifiP2pGroup? = P2pChannelHolder.instance.currentGroup()
                                if (group != null && macAddress.equals(group.owner.deviceAddress, ignoreCase = true)) {
                                    connection.disconnect()
                                }
                            }
                        } catch (e: InterruptedException) {
                            // Restores the thread's interrupt flag so code further up the worker
                            // thread can still see the interruption.
                            Thread.currentThread().interrupt()
                        }
                    } else {
                        // Refreshes the connection type against the current access point before
                        // the device is stored and shown.
                        updateConnectionState(device)
                        synchronized(printers) { printers.add(device) }
                        if (isPrinterDevice) {
                            // PrinterDevice, CpnpPrinter and PrinterDeviceInfo are labelled with
                            // their nickname. Any other Printer is labelled with its modelName.
                            v.showDeviceDetail(
                                device,
                                device.getDeviceCategory(),
                                (device as PrinterDevice).getNickname(),
                                device.ipAddress
                            )
                        } else if (device is CpnpPrinter) {
                            v.showDeviceDetail(
                                device,
                                device.getDeviceCategory(),
                                device.getNickname(),
                                device.ipAddress
                            )
                        } else if (device is PrinterDeviceInfo) {
                            v.showDeviceDetail(
                                device,
                                device.getDeviceCategory(),
                                device.getNickname(),
                                device.ipAddress
                            )
                        } else {
                            v.showDeviceDetail(
                                device,
                                device.getDeviceCategory(),
                                device.modelName,
                                device.ipAddress
                            )
                        }
                    }
                }

                searchCompleted = true

                // Wi-Fi Direct PrinterDevices use their nickname here, matching the list label.
                // Every other device gets the name PrinterSettings derives.
                val modelDisplayName: String?
                if (device is PrinterDevice && device.getConnectionType() == 2) {
                    modelDisplayName = device.getNickname()
                } else {
                    modelDisplayName = PrinterSettings.getModelDisplayName(device)
                }

                // "None" is the sentinel for a device with no usable name, and such devices add
                // nothing to selectedNames.
                if ("None" == modelDisplayName) {
                    return
                }

                // Names accumulate separated by dots: finding printers named A and then B gives
                // "A.B.".
                selectedNames.append(modelDisplayName).append(".")
            }
        }
    }

    /**
     * Used only on the ARC path. onSelectTray cancels any earlier timer and schedules a
     * TimeoutTask after 14000 ms, and onCancelSelection cancels it and sets it to null.
     */
    @JvmField
    var timer: Timer? = null

    /**
     * A StringBuffer, whose appends are synchronized, because names are added from the search
     * worker thread.
     */
    @JvmField
    val selectedNames = StringBuffer()

    /**
     * Lets the body of onRefreshDevices run once per presenter.
     */
    @JvmField
    var showPending = true

    /**
     * taskQueue runs the status poll; searchController does the non-ARC search; wifiConnector
     * fetches printer details; deviceLoader loads the registered list. releaseResources cancels
     * taskQueue and wifiConnector, and cancels searchController only when the ARC feature is
     * absent.
     */
    @JvmField
    val taskQueue = PrinterStatusMonitor()

    @JvmField
    val searchController = Search()

    @JvmField
    val wifiConnector = PrinterFetcher()

    @JvmField
    val deviceLoader = ListLoader()

    /**
     * Runs diagnoses by mode. The handlers here use 0 (onFinish), 1 (onRetryDiagnosis), 2
     * (onRecheckPrinter), 3 (onSelectDevice), 4 (onRecheckNetwork), 5 (onSelectOrientation) and 6
     * (onHelp).
     */
    @JvmField
    val setupFlow = PrinterUpdater()

    /**
     * Keeps the device id for titles and pairing screens after deviceId itself is set to null by
     * releaseResources or onNetworkDialogResult. updateCablelessSettings keeps the two in step.
     */
    @JvmField
    var lastDeviceId: String? = deviceId

    override fun onRetryDiagnosis() {
        if (view == null) {
            return
        }
        // State 0 together with nextAction lets resume start the same diagnosis mode again after
        // the screen comes back.
        state = 0
        nextAction = 1
        setupFlow.startUpdate(sessionData, this, 1)
    }

    /**
     * Choice 0 shows the rating and choice 3 hides the devices. Choices 1 and 2 clear deviceId
     * before searching, so the next resume does not stop at showDevice.
     */
    override fun onNetworkDialogResult(which: Int) {
        val v = view ?: return
        when (which) {
            0 -> {
                v.showRating()
                deviceId = null
            }

            1, 2 -> {
                deviceId = null
                startSearch()
            }

            3 -> v.hideDevices()
        }
    }

    /**
     * Ends the diagnosis flow and goes back to searching. State 4 makes resume do nothing further.
     */
    override fun onResetup() {
        diagnosing = false
        state = 4
        searchController.start(searchCallback, cablelessMode)
        AnalyticsLogger.logEventWithPrinterName(
            "resetup",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )
    }

    /**
     * Cancels any running diagnosis before returning to the intro, with state 1.
     */
    override fun onRetry() {
        val v = view ?: return
        state = 1
        setupFlow.cancelUpdate()
        v.showIntro()
    }

    override fun onResetupFromGuide() {
        diagnosing = false
        state = 4
        searchController.start(searchCallback, cablelessMode)
        AnalyticsLogger.logEventWithPrinterName(
            "resetup",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )
    }

    override fun onShowApSetup() {
        val v = view ?: return
        val ssid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
        // When no SSID is available, the setup item is shown with a null key.
        v.showSetupItem(5, ssid?.let { ApKey(it) })
    }

    override fun onOpenHelp() {
        val v = view ?: return
        v.showToast(String.format(ServerUrls.trl3Url, ServerUrls.getOsVersion()))
    }

    /**
     * Receiving these settings always switches the presenter into cableless mode, whatever value
     * the constructor was given.
     */
    override fun updateCablelessSettings(
        connectionMode: Int,
        autoMode: Boolean,
        deviceId: String?,
        hostDeviceId: String?,
        sessionData: ByteArray?,
        modelName: String?,
        printTestSupported: Boolean
    ) {
        cablelessMode = true
        this.connectionMode = connectionMode
        this.autoMode = autoMode
        this.deviceId = deviceId
        lastDeviceId = deviceId
        this.hostDeviceId = hostDeviceId
        this.sessionData = sessionData
        this.modelName = modelName
        this.printTestSupported = printTestSupported
    }

    /**
     * -1 is the confirming choice. If resultPending was set by selectPrinter, it restores the
     * stored settings of the registered printer and returns a plain Intent without registering
     * again. Otherwise finishWithSelection(true) registers without the cableless flow and adds the
     * clear-trimming extra.
     */
    override fun onTrimmingRemoveResult(which: Int) {
        if (which == -1) {
            if (resultPending) {
                resultPending = false
                val v = view ?: return
                val printer = selectedPrinter
                // The restore runs only if the gate can be entered, and the gate is released right
                // after.
                if (SingleUseGate.tryEnter()) {
                    settingsStore.restore(printer)
                    SingleUseGate.release()
                }
                v.startIntent(Intent())
                return
            }
            val settings = PrinterSettings.getInstance()
            settings.recordAction("TrimingRemoveOK")
            settings.initStorage()
            finishWithSelection(true)
        } else {
            val settings = PrinterSettings.getInstance()
            settings.recordAction("TrimingRemoveCancel")
            settings.initStorage()
        }
    }

    /**
     * -1 means "yes": it leaves diagnosis, restarts the search and opens the alternative-method
     * URL. -2 means "no" and opens the troubleshooting URL.
     */
    override fun onOtherConnectionGuideResult(which: Int) {
        val v = view ?: return
        if (which == -1) {
            AnalyticsLogger.logDialogButtonTap("OtherConnectionMethodGuide", "yes")
            diagnosing = false
            searchController.start(searchCallback, cablelessMode)
            state = 4
            AnalyticsLogger.logEventWithPrinterName(
                "other_connection_methods",
                NetUtils.extractValue(hostDeviceId, "MDL")
            )
            v.showToast(ServerUrls.clsFailedWgsAltUrl)
        } else if (which == -2) {
            AnalyticsLogger.logDialogButtonTap("OtherConnectionMethodGuide", "no")
            v.showToast(ServerUrls.trlUrl)
        }
    }

    override fun onRecheckNetwork() {
        if (view == null) {
            return
        }
        state = 0
        nextAction = 4
        setupFlow.startUpdate(sessionData, this, 4)
    }

    override fun onRecheckPrinter() {
        if (view == null) {
            return
        }
        state = 0
        nextAction = 2
        setupFlow.startUpdate(sessionData, this, 2)
    }

    /**
     * When the settings intent cannot be built, or no view is attached, nothing happens.
     */
    override fun onOpenSettings() {
        val intent = SettingsIntents.wifiSettingsIntent(MyApplication.getAppContext())
        if (intent != null) {
            val v = view ?: return
            v.launchIntent(intent)
        }
    }

    override fun onStopDiagnosis() {
        setupFlow.cancelUpdate()
    }

    /**
     * The cast requires the attached context to be a MainScreenView. Loading the registered list
     * starts right away through ResultListenerAdapter.
     */
    override fun attach(baseView: TaskContext) {
        view = baseView as MainScreenView
        deviceLoader.load(ResultListenerAdapter(this), settingsStore)
    }

    /**
     * Whenever detach records an action, initStorage persists it. For example, with a search
     * completed but no printer selected, one action is recorded and then stored.
     */
    override fun detach() {
        val ps = PrinterSettings.getInstance()
        if (!printerSelected) {
            ps.recordAction("PNoSelectOnCloseView")
        }
        if (!searchCompleted) {
            ps.recordAction("PNoSearchOnCloseView")
        }
        if (!printerSelected || !searchCompleted) {
            ps.initStorage()
        }
        view = null
    }

    /**
     * The ARC build stops NSD discovery instead of cancelling the Search. deviceId is cleared
     * here, while lastDeviceId keeps the value.
     */
    override fun releaseResources() {
        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            searchController.cancel()
        } else {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext())
        }
        wifiConnector.cancel()
        taskQueue.cancel()
        WakeLockController.getInstance(MyApplication.getAppContext()).release()
        deviceId = null
    }

    /**
     * The wake lock is acquired before the view check, so it is held even if resume returns early.
     * releaseResources releases it.
     */
    override fun resume() {
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire()
        val v = view
        if (v == null) {
            return
        }
        // onFinish clears diagnoseOnly, so this redirect happens on the first resume only.
        if (diagnoseOnly) {
            onFinish()
            return
        }
        if (diagnosing) {
            when (state) {
                0 -> {
                    state = 0
                    setupFlow.startUpdate(sessionData, this, nextAction)
                }

                2 -> v.showEmptyView()

                3 -> v.showSetup()
            }
            return
        }
        // A stored device id that lacks the fixed prefix and does not match the current Wi-Fi SSID
        // shows that device instead of searching. For example, id "Home" while connected to
        // "Office" calls showDevice("Home").
        val ssid = deviceId
        if (ssid != null && !ssid.contains("Canon_ij_")
            && !NetworkUtils.ssidMatches(
                deviceId,
                NetworkUtils.getWifiSsid(MyApplication.getAppContext())
            )
        ) {
            v.showDevice(deviceId)
            return
        }

        startSearch()
    }

    /**
     * The print-test entry is shown only if session data is non-empty, the mode is not 1, print
     * test is supported and the ARC feature is absent. onSetEnabled(true) repeats the same test.
     */
    override fun onLoad() {
        val v = view
        if (v == null) {
            return
        }
        val data = sessionData
        if (data == null
            || data.size == 0
            || connectionMode == 1
            || !printTestSupported
            || ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
        ) {
            v.hideFeedback()
        } else {
            v.showDevices()
        }
    }

    override fun onReload() {
        val v = view
        if (v == null) {
            return
        }
        state = 1
        v.showIntro()
    }

    /**
     * Unlike onResetup, the analytics event logged here is "cancel".
     */
    override fun onConnect() {
        diagnosing = false
        searchController.start(searchCallback, cablelessMode)
        state = 4
        AnalyticsLogger.logEventWithPrinterName(
            "cancel",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )
    }

    /**
     * On ARC, the pending find timeout is stopped and further discovery results go to a no-op
     * listener. If nothing was selected yet, it returns before closed is set. Off ARC, the fetch
     * is always cancelled and closed is set.
     */
    override fun onCancelSelection() {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            val currentTimer = timer
            if (currentTimer != null) {
                currentTimer.cancel()
            }
            timer = null
            ConnectionHelper.setDiscoveryListener(NoOpSearchListener())
            if (selectedPrinter == null) {
                return
            }
        }
        wifiConnector.cancel()
        PrinterErrorReporter.reportPrinterError(selectedPrinter)
        closed = true
    }

    override fun onDisconnect() {
        val v = view
        if (v == null) {
            return
        }
        // Leaves diagnosis and restarts the search before opening the other-connection URL.
        diagnosing = false
        state = 4
        searchController.start(searchCallback, cablelessMode)
        AnalyticsLogger.logEventWithPrinterName(
            "other_connection_methods",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )
        v.showFeedback()

        // The model name is only used when the device id has a non-whitespace character.
        val id = hostDeviceId
        // This walks by code point, so a surrogate pair advances by 2. An id made only of spaces
        // falls through to "Unknown". Otherwise the extracted model value has spaces and slashes
        // escaped, e.g. "AB 1/2" becomes "AB%201%2F2".
        if (id != null && !id.isEmpty()) {
            var index = 0
            while (index < id.length) {
                val codePoint = id.codePointAt(index)
                if (!Character.isWhitespace(codePoint)) {
                    v.showToast(
                        String.format(
                            ServerUrls.otherConnectUrl,
                            ServerUrls.getOsVersion(),
                            NetUtils.extractValue(hostDeviceId, "MDL")
                                .replace(" ", "%20", false)
                                .replace("/", "%2F", false)
                        )
                    )
                    return
                }
                index += Character.charCount(codePoint)
            }
        }
        v.showToast(
            String.format(
                ServerUrls.otherConnectUrl,
                ServerUrls.getOsVersion(),
                "Unknown"
            )
        )
    }

    /**
     * The state is set to 1 first. Choice -1 overrides it with 0 and starts diagnosis mode 3, and
     * choice -2 keeps 1 and shows the tutorial.
     */
    override fun onSelectDevice(id: Int) {
        val v = view ?: return
        state = 1
        if (id == -1) {
            state = 0
            nextAction = 3
            setupFlow.startUpdate(sessionData, this, 3)
        } else if (id == -2) {
            v.showTutorial()
        }
    }

    /**
     * -1 shows the print title, -2 the camera, and -3 the empty view with state 2. State 2 lets
     * resume show the empty view again.
     */
    override fun onSelectMode(id: Int) {
        val v = view ?: return
        state = 1
        if (id == -1) {
            v.showPrintTitle(lastDeviceId)
        } else if (id == -2) {
            v.showCamera()
        } else if (id == -3) {
            state = 2
            v.showEmptyView()
        }
    }

    override fun onClear() {
        val v = view ?: return
        v.showPairInfo(lastDeviceId, modelName)
    }

    /**
     * Unlike onSelectMode, this leaves the state unchanged except for -3.
     */
    override fun onSelectPaper(id: Int) {
        val v = view ?: return
        if (id == -2) {
            v.showCamera()
        } else if (id == -3) {
            state = 2
            v.showEmptyView()
        }
    }

    override fun onSubmit() {
        val v = view ?: return
        v.showPairInfo(lastDeviceId, modelName)
    }

    /**
     * Here -2 leads to the empty view with state 2, where in onSelectMode -2 opens the camera.
     */
    override fun onSelectSize(id: Int) {
        val v = view ?: return
        state = 1
        if (id == -1) {
            v.showPrintTitle(lastDeviceId)
        } else if (id == -2) {
            state = 2
            v.showEmptyView()
        }
    }

    override fun onHelp() {
        val v = view
        if (v == null) {
            return
        }
        state = 0
        nextAction = 6
        setupFlow.startUpdate(sessionData, this, 6)
    }

    /**
     * Android can report the SSID wrapped in quotes, so "\"Net\"" becomes "Net" before it is
     * compared. A missing, empty or same-as-device SSID hides the update; any other SSID shows the
     * pair title.
     */
    override fun onSelectQuality(id: Int) {
        val v = view ?: return
        if (id == -1) {
            state = 1
            var ssid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
            if (ssid != null && ssid.contains("\"")) {
                ssid = ssid.replace("\"", "")
            }
            if (ssid == null || ssid.isEmpty() || ssid == lastDeviceId) {
                v.hideUpdate()
            } else {
                v.showPairTitle(ssid, lastDeviceId)
            }
        } else if (id == -3) {
            // State 3 lets resume show the setup view again. The URL is built the same way as in
            // onDisconnect, but from trl2Url.
            state = 3
            // The model name is only used when the device id has a non-whitespace character.
            val deviceIdText = hostDeviceId
            if (deviceIdText != null && !deviceIdText.isEmpty()) {
                var index = 0
                while (index < deviceIdText.length) {
                    val codePoint = deviceIdText.codePointAt(index)
                    if (!Character.isWhitespace(codePoint)) {
                        v.showToast(
                            String.format(
                                ServerUrls.trl2Url,
                                ServerUrls.getOsVersion(),
                                NetUtils.extractValue(hostDeviceId, "MDL")
                                    .replace(" ", "%20", false)
                                    .replace("/", "%2F", false)
                            )
                        )
                        return
                    }
                    index += Character.charCount(codePoint)
                }
            }
            v.showToast(
                String.format(
                    ServerUrls.trl2Url,
                    ServerUrls.getOsVersion(),
                    "Unknown"
                )
            )
        }
    }

    override fun onToggle(checked: Boolean) {
        val v = view ?: return
        if (checked) {
            v.showDevice(deviceId)
        }
    }

    /**
     * The chosen device is registered and returned through finishWithSelection before the
     * wireless-direct print helper is called.
     */
    override fun onDeviceSelected(info: Printer?) {
        selectedPrinter = info
        finishWithSelection(false)
        PrintHelper.printWirelessDirect()
    }

    /**
     * A PrinterDeviceInfo goes through full registration. A PrinterDevice only saves its name,
     * history and analytics before an Intent is started, without PrinterRegistration.register. Any
     * other type only updates selectedPrinter.
     */
    override fun onDeviceChanged(device: Printer?) {
        selectedPrinter = device

        if (device is PrinterDeviceInfo) {
            finishWithSelection(false)
            PrintHelper.printWirelessDirect()
        } else if (device is PrinterDevice) {
            val v = view
            if (v == null) return

            val settings = PrinterSettings.getInstance()
            val unusedModelName = settings.getUnusedModelName(device)
            if ("None" != unusedModelName) {
                settings.saveLastPrinter(unusedModelName)
            }

            val logModelName = PrinterSettings.getModelDisplayName(device)

            if (device is PrinterDevice) {
                // Connection types 0, 1 and 2 are logged as Wi-Fi, access point and Wi-Fi Direct.
                // An access-point connection that also has a connected network adds a
                // "SwitchCommunicationToWifi" entry.
                when (device.getConnectionType()) {
                    0 -> settings.addHistory(1, "ConWifi", logModelName)

                    1 -> {
                        settings.addHistory(1, "ConAP", logModelName)
                        if (NetworkUtils.hasConnectedNetwork(MyApplication.getAppContext())) {
                            settings.addHistory(1, "SwitchCommunicationToWifi", logModelName)
                        }
                    }

                    2 -> settings.addHistory(1, "ConDirectWifiDirect", logModelName)
                }
            }

            settings.initStorage()
            AnalyticsLogger.logEventWithPrinter("sgs_target_check", selectedPrinter)

            val intent = Intent()
            v.startIntent(intent)
        }
    }

    /**
     * Records "ShowPSelect" and persists it once. Later calls skip the body because showPending is
     * false.
     */
    override fun onRefreshDevices() {
        if (showPending) {
            val settings = PrinterSettings.getInstance()
            settings.recordAction("ShowPSelect")
            val context: Context = MyApplication.getAppContext()
            val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
            if (connectivityManager != null) {
                synchronized(NetworkState.instance) {}
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    val ssid = NetworkUtils.getWifiSsid(context)
                    if (ssid != null) {
                        val prefixes = SsidPrefixes.PREFIXES
                        var i = 0
                        while (i < 2 && !ssid.startsWith(prefixes[i])) {
                            i++
                        }
                    }
                }
            }
            settings.initStorage()
            showPending = false
        }
    }

    override fun onSelectTray(position: Int) {
        if (view == null) {
            return
        }

        // On ARC, discovery stops and the tray position indexes discoveredNames and nsdInfos. An
        // entry that is not ignored is located by serial with a 14000 ms timeout. An ignored one
        // is searched over SNMP and UDP with that serial, and DeviceInsertCallback gets the same
        // position.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext())

            val serial = discoveredNames[position]
            if (!nsdInfos[position].isIgnored) {
                val v = view
                if (v != null) {
                    v.hideEmptyView()
                }
                val finder = CNMLDeviceWifiFinder.getInstance()
                finder.setReceiver(WifiFinderReceiver(this, position))
                finder.startFindDevice(serial)

                // Any earlier timeout is cancelled first, so only one TimeoutTask is pending at a
                // time.
                timer?.cancel()
                val newTimer = Timer()
                timer = newTimer
                newTimer.schedule(TimeoutTask(this), 14000L)
            } else {
                val lSearch = Search()
                val insertCallback = DeviceInsertCallback(this, lSearch, position)
                val v = view
                if (v != null) {
                    v.hideErrorView()
                }
                lSearch.searchSources(
                    insertCallback,
                    SearchSourceWrapper(SnmpSearch(serial)),
                    SearchSourceWrapper(UdpSearch(serial))
                )
            }
            return
        }

        // The error flags and lists are reset, and closed is cleared, so a new selection starts
        // without leftovers from an earlier attempt.
        PrinterErrorReporter.ipError = false
        PrinterErrorReporter.busyError = false
        PrinterErrorReporter.capError = false
        PrinterErrorReporter.bjnpErrors.clear()
        PrinterErrorReporter.chmpErrors.clear()
        closed = false

        val list = cachedList
        if (list != null) {
            selectPrinter(list, position)
        } else {
            // Load the list (again) and use the selection
            // index for the future callback.
            val listCallback = PrinterListCallback(this, position)
            deviceLoader.load(listCallback, settingsStore)
        }
    }

    override fun onSelectOrientation(id: Int) {
        val v = view ?: return
        if (id == -1) {
            state = 0
            nextAction = 5
            setupFlow.startUpdate(sessionData, this, 5)
        } else if (id == -2) {
            state = 1
            v.hideTutorial()
        }
    }

    /**
     * diagnoseOnly is cleared so resume does not redirect here again. nextAction 0 records which
     * mode to restart.
     */
    override fun onFinish() {
        if (view == null) {
            return
        }

        AnalyticsLogger.logEventWithPrinterName(
            "network_diagnose_after_cls_start",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )

        diagnoseOnly = false

        state = 0
        diagnosing = true
        nextAction = 0
        setupFlow.startUpdate(sessionData, this, 0)
    }

    override fun onSelectDuplex(id: Int) {
        val v = view
        if (v == null) {
            return
        }
        state = 1
        if (id == -1) {
            v.showScan()
        } else if (id == -3) {
            v.showTitle(lastDeviceId)
        }
    }

    /**
     * Enabling re-evaluates the print-test entry exactly like onLoad. Disabling stops whichever
     * search is running and shows setup item 0 with no key.
     */
    override fun onSetEnabled(enabled: Boolean) {
        val v = view ?: return

        if (enabled) {
            val data = sessionData
            if (data == null || data.size == 0 || connectionMode == 1 || !printTestSupported
                || ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
            ) {
                v.hideFeedback()
            } else {
                v.showDevices()
            }

            return
        }

        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            searchController.cancel()
        } else {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext())
        }

        v.showSetupItem(0, null)
    }

    /**
     * Analytics are logged even with no view attached. A connectionMode other than 0 or 1 logs a
     * null connection type.
     */
    fun onPrinterConnected(d: PrinterDevice?) {
        AnalyticsLogger.logEventWithPrinterName(
            "success",
            NetUtils.extractValue(hostDeviceId, "MDL")
        )

        var connectionType: String? = null

        when (connectionMode) {
            0 -> connectionType = "infra"

            1 -> connectionType = "direct"
        }

        AnalyticsLogger.logClsPrinterRegister(connectionType, "success", d)
        AnalyticsLogger.logEventWithPrinter("sgs_target_check", d)

        val v = view ?: return

        diagnosing = false
        state = 4
        v.startIntent(Intent())
    }

    /**
     * The index must be valid for printers, and on ARC also for nsdInfos. A null entry throws
     * IllegalStateException. The list parameter holds the registered printers and is matched by
     * equality.
     */
    fun selectPrinter(list: ArrayList<Printer?>, index: Int) {
        if (view == null) {
            return
        }

        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            view!!.hideTitle()
        }

        val device = synchronized(printers) { printers[index] } ?: throw IllegalStateException()

        val isPrinterDevice = device is PrinterDevice
        if (isPrinterDevice) {
            (device as PrinterDevice).getNickname()
        } else {
            device.getModelName()
        }

        // Printer already in the registered list
        if (list.contains(device)) {
            // The found printer's settings are copied onto the registered entry when both are
            // PrinterDevices.
            resultPending = true
            val selected = list[list.indexOf(device)]
            if (view != null) {
                val store = settingsStore
                if (selected is PrinterDevice && isPrinterDevice) {
                    PrinterSettingsUpdater.copySettings(
                        selected,
                        device as PrinterDevice,
                        store
                    )
                }

                // In the cableless flow, a CpnpPrinter or a printer without trimming support stops
                // at hideSetup. onTrimmingRemoveResult(-1) later finishes this case using
                // resultPending and selectedPrinter.
                if (useCablelessFlow && (device is CpnpPrinter
                            || !PrinterRegistration.supportsTrimming(device, store))
                ) {
                    selectedPrinter = selected
                    view!!.hideSetup()
                } else {
                    if (view != null && SingleUseGate.tryEnter()) {
                        settingsStore.restore(selected)
                        SingleUseGate.release()
                    }

                    if (selected is PrinterDeviceInfo) {
                        PrintHelper.printWirelessDirect()
                    }

                    val intent = Intent()
                    view!!.startIntent(intent)
                }
            }
            return
        }

        // From here the device is not registered yet and becomes the selection.
        selectedPrinter = device
        val nsdInfos = nsdInfos

        if (isPrinterDevice) {
            val pDevice = device as PrinterDevice

            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                val info = nsdInfos[index]
                pDevice.setNsdUuid(info.uuid)
                pDevice.setNsdMdl(info.model)
            }

            // Devices that are not Wi-Fi Direct must report 2 from CLSSUtility.hasIVEC. A
            // CLSS_Exception leaves supported false, so the device is logged as not supported and
            // the preview is hidden.
            if (pDevice.getConnectionType() != 2) {
                var supported = false
                try {
                    if (CLSSUtility.hasIVEC(pDevice.getDeviceId()) == 2) {
                        supported = true
                    }
                } catch (e: CLSS_Exception) {
                }

                if (!supported) {
                    val nickName: String?
                    if (pDevice.getConnectionType() == 2) {
                        nickName = pDevice.getNickname()
                    } else {
                        nickName = PrinterSettings.getModelDisplayName(pDevice)
                    }
                    val settings = PrinterSettings.getInstance()
                    settings.addHistory(1, "PSelectGetInfoNotSupport", nickName)
                    settings.initStorage()

                    AnalyticsLogger.logEventWithResult(
                        "not_support",
                        PrinterLabels.getProtocolName(pDevice)
                    )
                    view!!.hidePreview()
                    return
                }
            }

            // A device whose capabilities are already known is registered at once, with no fetch.
            if (pDevice is IjCsPrinterExtension) {
                val extension = pDevice as IjCsPrinterExtension
                if (extension.hasCapabilities(true) && extension.getScannerType() != -1) {
                    this.finishWithSelection(false)
                    return
                }
            }

            if (pDevice is IjPrinter && (pDevice as IjPrinter).hasCapabilities()) {
                this.finishWithSelection(false)
                return
            }

            if (view != null) {
                if (pDevice.getConnectionType() == 2) {
                    view!!.hideSettings()
                } else if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    view!!.hideErrorView()
                }

                // Off ARC, the search task's waiting flag is set before the fetch starts. The code
                // locks the Search first and then its task, in that order.
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    val search = searchController
                    synchronized(search) {
                        val worker = search.task
                        synchronized(worker) {
                            if (!worker.waiting) {
                                worker.waiting = true
                            }
                        }
                    }
                }
                // SelectionCallback receives the fetch result for this device. The method returns
                // right after starting the fetch.
                wifiConnector.fetchAsync(
                    pDevice,
                    ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()),
                    SelectionCallback(this)
                )
            }
            return
        }

        if (device is CpnpPrinter) {
            this.finishWithSelection(false)
            return
        }

        // Past the PrinterDevice and CpnpPrinter branches, only a PrinterDeviceInfo is accepted;
        // any other type throws IllegalArgumentException.
        if (device !is PrinterDeviceInfo) {
            throw IllegalArgumentException()
        }

        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            val info = nsdInfos[index]
            device.setNsdUuid(info.uuid)
            device.setNsdMdl(info.model)
        }
        view!!.showProgressInfo(device)
    }

    /**
     * trimming true means registration is called with false for the cableless flag, and the result
     * Intent carries the clear-trimming extra.
     */
    fun finishWithSelection(trimming: Boolean) {
        val v = view
        if (v == null) {
            return
        }

        // The error report is sent before the closed check, so it happens even for a closed
        // selection.
        PrinterErrorReporter.reportPrinterError(selectedPrinter)
        if (closed) {
            // Close called. Abort.
            return
        }
        val store = settingsStore
        val result: Int
        if (trimming) {
            result = PrinterRegistration.register(selectedPrinter, false, store)
        } else {
            result = PrinterRegistration.register(selectedPrinter, useCablelessFlow, store)
        }
        // A result of -2 shows setup and returns, leaving printerSelected false and writing no
        // history.
        if (result == -2) {
            v.hideSetup()
            return
        }
        printerSelected = true

        val device = selectedPrinter
        val cablelessMode = cablelessMode
        val autoMode = autoMode
        val connectionMode = connectionMode

        val settings = PrinterSettings.getInstance()
        val unusedModelName = settings.getUnusedModelName(device)
        if ("None" != unusedModelName) {
            settings.saveLastPrinter(unusedModelName)
        }

        // Auto mode takes precedence over connectionMode. A cableless mode other than auto, 0 or 1
        // records nothing.
        if (cablelessMode) {
            if (autoMode) {
                settings.recordAction("CablelessOKAuto")
            } else if (connectionMode == 0) {
                settings.recordAction("CablelessOKInfra")
            } else if (connectionMode == 1) {
                settings.recordAction("CablelessOKAP")
            }
        }

        val logModelName = PrinterSettings.getModelDisplayName(device)
        settings.recordAction("PrinterSelect")

        if (device is PrinterDevice) {
            when (device.getConnectionType()) {
                0 -> settings.addHistory(1, "ConWifi", logModelName)

                1 -> {
                    settings.addHistory(1, "ConAP", logModelName)
                    if (NetworkUtils.hasConnectedNetwork(MyApplication.getAppContext())) {
                        settings.addHistory(1, "SwitchCommunicationToWifi", logModelName)
                    }
                }

                2 -> settings.addHistory(1, "ConDirectWifiDirect", logModelName)
            }
        } else if (device is CpnpPrinter) {
            when (device.connectionType) {
                0 -> settings.addHistory(1, "ConWifi", logModelName)

                1 -> {
                    settings.addHistory(1, "ConAP", logModelName)
                    if (NetworkUtils.hasConnectedNetwork(MyApplication.getAppContext())) {
                        settings.addHistory(1, "SwitchCommunicationToWifi", logModelName)
                    }
                }
            }
        }

        settings.initStorage()

        val current = selectedPrinter
        if (current is PrinterDevice) {
            AnalyticsLogger.logEventWithPrinter("sgs_target_check", current)
        }

        val intent = Intent()
        if (trimming) {
            intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true)
        }
        v.startIntent(intent)
    }

    /**
     * The status poll starts before the Wi-Fi check, so it is queued even when the search stops at
     * the Wi-Fi warning.
     */
    fun startSearch() {
        val v = view
        if (v == null) {
            return
        }

        v.showLoading()
        taskQueue.start2(PrinterStatusMonitor.StatusPollTask(progressListener, 500))

        if (!NetworkUtils.isWifiEnabled2(MyApplication.getAppContext())) {
            // WiFi is turned off.
            view!!.showWarning()
            return
        }

        val ssid = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
        // Connected to a printer's setup SSID: the SSID is recorded, and the screen branches on
        // whether the model is supported, without any search.
        if (SetupUtil.isPrinterSsid(ssid)) {
            val ps = PrinterSettings.getInstance()
            ps.addHistory(1, "PSelectSetupSSID", ssid)
            ps.initStorage()

            if (SupportedModelChecker.matchesSupportedSsid(ssid!!)) {
                // supported
                view!!.hideDevices()
            } else {
                // not supported
                view!!.hideFeedback()
            }

            return
        }

        // Clear the previous searched printer list.
        synchronized(printers) { printers.clear() }

        // printers is cleared on both paths. The ARC lists are cleared only on ARC, before the new
        // listener can add entries.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            discoveredDevices.clear()
            discoveredNames.clear()
            nsdInfos.clear()

            ConnectionHelper.setDiscoveryListener(PrinterAddCallback(this))
        } else {
            searchController.start(searchCallback, cablelessMode)
        }
    }

    /**
     * Sets the connection type from the current access point: 1 when the device is that access
     * point, otherwise 0. A PrinterDevice already on Wi-Fi Direct (2) keeps its type, and a
     * PrinterDeviceInfo's remote printer is marked "LAN".
     */
    companion object {
        @JvmStatic
        fun updateConnectionState(device: Printer?) {
            if (device is CpnpPrinter) {
                if (device.isSameAsConnectedAP(MyApplication.getAppContext())) {
                    device.connectionType = 1
                } else {
                    device.connectionType = 0
                }
            } else if (device is PrinterDevice) {
                if (device.getConnectionType() == 2) {
                    return
                } else if (device.isSameAsConnectedAP(MyApplication.getAppContext())) {
                    device.setConnectionType(1)
                } else {
                    device.setConnectionType(0)
                }
            } else if (device is PrinterDeviceInfo) {
                (device.device as RemotePrinter).setLastConnectedType("LAN")
            }
        }
    }
}
