/*
 * Wraps a SetupController (commandSender) that runs numbered setup actions, and turns their
 * results into SetupWizardPresenter state and view events through ResultHandler. Each send method
 * submits an action under lock with an id, and handleMessage has a case for each such id (2, 3, 4,
 * 7, 16, 17, 18). Messages 1 and 2 lead on to 16 or 7, 16 leads to 17 or 3, and 17 can lead to 18.
 * Messages 10 and 12–15 carry no bundle and are handled first. Message 9 is handled before the
 * owner check, and all others need a live sender with a controller.
 */
package wifi.setup

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.work.impl.utils.RequestWifiConnectionTask
import app.analytics.AnalyticsLogger
import app.net.NetUtils
import app.printer.notify.SingleUseGate
import app.printer.select3.ReturnToApTask
import app.printer.select3.SetupWizardPresenter
import app.printer.select3.SetupWizardPresenter.ViewEvent
import app.tasks3.PrinterStatusMonitor
import app.wifisetup.WifiNetworkRequester
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.DirectSetupCommand
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.FetchApInfoListAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.FetchReservedInfraAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.FetchSerialIdAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SendApInfoAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SendReservedInfraAction
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupController
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.StartCablelessSetupAction
import util.CollectionUtils
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Comparator

/**
 * Bridges the Setup SDK controller with UI callbacks via a Handler message queue.
 */
class SetupCommandSender {
    /**
     * Guards reads of commandSender when submitting tasks and when the handler checks that a
     * controller exists.
     */
    val lock = Any()
    /**
     * While null, every submit below is skipped by the safe call, and retry throws.
     */
    var commandSender: SetupController? = null
    /**
     * Set only by onApSelected before sending reserved infra with false. Case 17 consumes it, and
     * case 2 clears it for setup type 0.
     */
    var connectPending = false

    fun retry() {
        // Throws if no controller is set, because of the non-null assertion.
        commandSender!!.releaseLatch()
    }

    fun connectAp(apInfo: ApInfo?) {
        synchronized(lock) {
            // With a safe call the arguments are evaluated only when commandSender is non-null, so
            // the action is built only then. The result arrives as message 18.
            commandSender?.submitTask(18, StartCablelessSetupAction(commandSender!!, apInfo))
        }
    }

    fun requestStatus() {
        synchronized(lock) {
            // The result arrives as message 7, which hides the setup panel on success.
            commandSender?.submitTask(7, DirectSetupCommand(commandSender!!))
        }
    }

    fun sendReset() {
        synchronized(lock) {
            // Submits the access point list fetch. Its result, message 3, sorts the list and picks
            // what to show.
            commandSender?.submitTask(3, FetchApInfoListAction(commandSender!!))
        }
    }

    /**
     * Without reset, sends the chosen AP directly (4). With reset and the same SSID, connects at
     * once (18). Otherwise it marks connectPending and sends reserved infra first (17), and case
     * 17 then connects with the ApInfo it returns.
     */
    fun onApSelected(apInfo: ApInfo, requireReset: Boolean, currentSsid: String?) {
        if (!requireReset) {
            synchronized(lock) {
                commandSender?.submitTask(4, SendApInfoAction(commandSender!!, apInfo))
            }
        } else if (apInfo.ssid == currentSsid) {
            connectAp(apInfo)
        } else {
            connectPending = true
            sendConnectDirect(false, apInfo)
        }
    }

    fun sendConnectDirect(reservedEnabled: Boolean, apInfo: ApInfo) {
        synchronized(lock) {
            // reservedEnabled is true when sent from case 16 and false when sent from
            // onApSelected.
            commandSender?.submitTask(17, SendReservedInfraAction(commandSender!!, apInfo, reservedEnabled))
        }
    }

    /** The presenter a [ResultHandler] reports to, and its handling of the reserved-infra result (17). */
    class ResultCallback(val presenter: SetupWizardPresenter, val onError: (Int) -> Unit) {
        /**
         * Case 17 calls this when no connect is pending, or when a pending connect returned a
         * nonzero status.
         */
        fun handleError(status: Int) = onError(status)
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's looper, so this must be
     * built on a looper thread. The sender is held weakly, so once it is collected, messages past
     * 9 are dropped.
     */
    class ResultHandler(
        connectionManager: SetupCommandSender,
        val setup: ResultCallback
    ) : Handler() {

        val owner: WeakReference<SetupCommandSender> = WeakReference(connectionManager)

        override fun handleMessage(msg: Message) {
            // These messages carry no status bundle.
            when (msg.what) {
                // Runs RequestWifiConnectionTask for the SSID in msg.obj 150 ms later on the main
                // looper, only while a view is attached.
                10 -> {
                    val ssid = msg.obj as String
                    if (setup.presenter.view != null) {
                        val looper: Looper = Looper.getMainLooper()
                        val h = Handler(looper)
                        val runnable = RequestWifiConnectionTask(1, setup.presenter, ssid)
                        h.postDelayed(runnable, 150L)
                    }
                    return
                }
                12 -> {
                    if (setup.presenter.view != null) {
                        // When returning to the AP, starts a status poll for the current SSID text
                        // before the title is shown.
                        if (setup.presenter.isReturnToAp) {
                            val s = setup.presenter.ssidText
                            setup.presenter.timeoutQueue.start2(
                                PrinterStatusMonitor.StatusPollTask(ReturnToApTask(s, setup.presenter), 100)
                            )
                        }
                        setup.presenter.view!!.showSetupTitle(setup.presenter.ssidText)
                    }
                    return
                }
                13 -> {
                    val view = setup.presenter.view
                    if (view != null) {
                        // Retrying is flagged only when the flow is not returning to the AP.
                        if (!setup.presenter.isReturnToAp) {
                            setup.presenter.isRetrying = true
                        }
                        view.showSetupError()
                    }
                    return
                }
                14 -> {
                    setup.presenter.isAutoConnecting = true
                    if (setup.presenter.view != null) {
                        val flow = setup.presenter.stateFlow
                        // Compare-and-set loop: it re-reads the flow value and retries until no
                        // concurrent update intervened, so events appended elsewhere are kept.
                        // Every event append below uses the same pattern.
                        do {
                            val current = flow.value
                        } while (!flow.compareAndSet(current, CollectionUtils.plus(current, ViewEvent.ShowWaitingDialog)))
                    }
                    return
                }
                15 -> {
                    setup.presenter.view?.showSetupStep()
                    return
                }
            }

            // From here on, a message without a data bundle is ignored, and a missing status reads
            // as 0.
            val bundle = msg.data ?: return
            val status = bundle.getInt("msg_status", 0)

            // Handled before the owner check, so it still works after the sender is collected.
            if (msg.what == 9) {
                if (SingleUseGate.isBusy()) {
                    SingleUseGate.release()
                }
                setup.presenter.isWifiSetupStarted = false
                val view = setup.presenter.view
                if (view != null) {
                    view.showSetupStep()
                    // screenStep -1 shows the detail view and needs setupDevice non-null, 6 shows
                    // the panel, 7 and 8 queue dialogs, and any other value is passed to
                    // setSetupMode.
                    when (setup.presenter.screenStep) {
                        -1 -> {
                            setup.presenter.view!!.showSetupDetail(
                                0,
                                -1,
                                setup.presenter.isAutoSetup,
                                setup.presenter.targetSsid,
                                setup.presenter.isSetupAborted,
                                setup.presenter.printerModel,
                                setup.presenter.setupDevice!!.payload,
                                setup.presenter.userPassword,
                                setup.presenter.isSetupFinished
                            )
                        }
                        6 -> {
                            setup.presenter.view!!.showSetupPanel()
                        }
                        7 -> {
                            val flow = setup.presenter.stateFlow
                            do {
                                val current = flow.value
                            } while (!flow.compareAndSet(
                                    current,
                                    CollectionUtils.plus(
                                        current,
                                        ViewEvent.ShowOtherConnectionMethodUsingWifiRouterDialog(setup.presenter.isFirstDisplay)
                                    )
                                ))
                            // The dialog receives true only on its first showing.
                            setup.presenter.isFirstDisplay = false
                        }
                        8 -> {
                            val flow = setup.presenter.stateFlow
                            do {
                                val current = flow.value
                            } while (!flow.compareAndSet(current, CollectionUtils.plus(current, ViewEvent.ShowNavigateSetupManualForV615MDialog)))
                        }
                        else -> {
                            setup.presenter.view!!.setSetupMode(setup.presenter.screenStep)
                        }
                    }
                }
                return
            }

            val sender = owner.get() ?: return
            // Stops if the controller was cleared. The lock makes this read consistent with the
            // submitters.
            synchronized(sender.lock) {
                if (sender.commandSender == null) return
            }

            when (msg.what) {
                0 -> {
                    if (setup.presenter.view != null) {
                        setup.presenter.verifyAndStartSetup(status)
                    }
                }
                1 -> {
                    val directSetupSupported = bundle.getBoolean("msg_direct_setup_support")
                    if (setup.presenter.view != null) {
                        setup.presenter.isSecureNetwork = directSetupSupported
                        // A nonzero status is reported, and -2 is logged as a timeout while any
                        // other code is logged as a cancel. Status 0 goes on to fetch the serial
                        // id (2).
                        if (status != 0) {
                            setup.presenter.notifySetupError(status)
                            if (status == -2) {
                                setup.presenter.logFailure("timeout", "get_cls_version")
                            } else {
                                setup.presenter.logFailure("cancel", "get_cls_version")
                            }
                        } else {
                            val mgr = setup.presenter.connectionManager
                            synchronized(mgr.lock) {
                                mgr.commandSender?.submitTask(2, FetchSerialIdAction(mgr.commandSender!!))
                            }
                        }
                    }
                }
                2 -> {
                    val serialId = bundle.getByteArray("msg_serial_id")
                    if (setup.presenter.view != null) {
                        if (serialId != null) {
                            NetUtils.logBytes(serialId)
                        }

                        if (serialId != null) {
                            // The serial id is stored even when the status is nonzero, and
                            // setupDevice must be non-null here.
                            setup.presenter.setupDevice!!.payload = serialId
                        }

                        if (status != 0) {
                            setup.presenter.notifySetupError(status)
                        } else {
                            // Setup type 0 checks reserved-infra support (16), type 1 requests
                            // direct status (7), and any other type throws.
                            when (setup.presenter.setupType) {
                                0 -> {
                                    val mgr = setup.presenter.connectionManager
                                    mgr.connectPending = false
                                    synchronized(mgr.lock) {
                                        mgr.commandSender?.submitTask(
                                            16,
                                            FetchReservedInfraAction(mgr.commandSender!!)
                                        )
                                    }
                                }
                                1 -> {
                                    AnalyticsLogger.logScreenView("ConnectDirect")
                                    setup.presenter.connectionManager.requestStatus()
                                }
                                else -> throw IllegalStateException()
                            }
                        }
                    }
                }
                3 -> {
                    val apInfoArray = bundle.getParcelableArray("msg_apinfos") as Array<ApInfo>?
                    if (apInfoArray != null && apInfoArray.isNotEmpty()) {
                        // Sorts by descending signal even when no view is attached.
                        Arrays.sort(apInfoArray, ApInfoComparator())
                    }

                    if (setup.presenter.view != null) {
                        if (status != 0) {
                            setup.presenter.notifySetupError(status)
                            setup.presenter.logFailure("error_$status", "get_ap_list")
                        } else {
                            setup.presenter.isSavedCredential = false
                            val flow = setup.presenter.stateFlow
                            if (apInfoArray != null && apInfoArray.isNotEmpty()) {
                                setup.presenter.accessPoints = apInfoArray
                                if (setup.presenter.currentSsid != null) {
                                    // If the current SSID is in the list, its index is selected
                                    // and a recommendation dialog is queued. For example, with
                                    // signals 80 for B and 50 for A and current SSID A,
                                    // selectedIndex becomes 1. If it is not found, the saved AP is
                                    // selected instead.
                                    for (i in apInfoArray.indices) {
                                        if (setup.presenter.currentSsid == apInfoArray[i].ssid) {
                                            setup.presenter.selectedIndex = i
                                            do {
                                                val current = flow.value
                                            } while (!flow.compareAndSet(
                                                    current,
                                                    CollectionUtils.plus(
                                                        current,
                                                        ViewEvent.ShowAccessPointRecommendationDialog(apInfoArray[i].ssid)
                                                    )
                                                ))
                                            return
                                        }
                                    }
                                }
                                setup.presenter.selectSavedAccessPoint()
                            } else if (setup.presenter.isAutoSetup) {
                                do {
                                    val current = flow.value
                                } while (!flow.compareAndSet(current, CollectionUtils.plus(current, ViewEvent.ShowDirectSetupNavigationDialog)))
                            } else {
                                do {
                                    val current = flow.value
                                } while (!flow.compareAndSet(current, CollectionUtils.plus(current, ViewEvent.ShowNoAccessPointsWereFoundDialog)))
                            }
                        }
                    }
                }
                4 -> {
                    // Releases the gate only if it is held, then marks Wi-Fi setup as no longer
                    // started, whether or not a view is attached.
                    if (SingleUseGate.isBusy()) {
                        SingleUseGate.release()
                    }
                    setup.presenter.isWifiSetupStarted = false
                    if (setup.presenter.view != null) {
                        SetupWizardPresenter.onSetupResult(setup.presenter, status)
                    }
                }
                7 -> {
                    if (SingleUseGate.isBusy()) {
                        SingleUseGate.release()
                    }
                    setup.presenter.isWifiSetupStarted = false
                    if (setup.presenter.view != null) {
                        // Message 7 requires a device, and this throws before the status is
                        // examined.
                        if (setup.presenter.setupDevice == null) {
                            throw IllegalStateException("mSetupDevice cannot be null.")
                        }

                        if (status != 0) {
                            setup.presenter.notifySetupError(status)
                            setup.presenter.logFailure("error_$status", "send_start_ap_mode")
                        } else {
                            val analytics = setup.presenter.analytics
                            analytics.recordAction("CablelessSendAP")
                            analytics.initStorage()
                            setup.presenter.view!!.hideSetupPanel()
                        }
                    }
                }
                11 -> {
                    val newSsid = bundle.getString("ssid")
                    val password = bundle.getString("password")
                    if (setup.presenter.view != null) {
                        setup.presenter.ssidText = newSsid
                        setup.presenter.clipboardText = password
                        setup.presenter.isWaitingConnect = true

                        // On API 29 and above, the app's Wi-Fi network request is released before
                        // the user reconnects.
                        if (Build.VERSION.SDK_INT >= 29) {
                            WifiNetworkRequester.releaseWifiNetwork(setup.presenter.appContext)
                        }

                        if (setup.presenter.isReturnToAp) {
                            val s = setup.presenter.ssidText
                            setup.presenter.timeoutQueue.start2(
                                PrinterStatusMonitor.StatusPollTask(ReturnToApTask(s, setup.presenter), 100)
                            )
                        }

                        val ssid3 = setup.presenter.ssidText
                        // The direct connection dialog is queued only when both the SSID and the
                        // password arrived.
                        if (ssid3 != null) {
                            val newPassword = setup.presenter.clipboardText
                            if (newPassword != null) {
                                val flow = setup.presenter.stateFlow
                                do {
                                    val current = flow.value
                                } while (!flow.compareAndSet(
                                        current,
                                        CollectionUtils.plus(
                                            current,
                                            ViewEvent.ShowRequestDirectConnectionDialog(ssid3, newPassword)
                                        )
                                    ))
                            }
                        }
                    }
                }
                16 -> {
                    val apInfoSupported = bundle.getBoolean("msg_is_reserved_infra_supported")
                    if (setup.presenter.view != null) {
                        if (status != 0) {
                            setup.presenter.notifySetupError(status)
                            setup.presenter.logFailure("error_$status", "fetch_reserved_ssid_support")
                        } else {
                            setup.presenter.isReservedAp = apInfoSupported
                            val mgr = setup.presenter.connectionManager
                            // If unsupported, fetches the AP list (3). If supported and a current
                            // SSID is known, sends reserved infra for it with true (17). If
                            // supported without a current SSID, fetches the list.
                            if (!apInfoSupported) {
                                mgr.sendReset()
                            } else if (setup.presenter.currentSsid != null) {
                                val info = ApInfo()
                                info.ssid = setup.presenter.currentSsid
                                mgr.sendConnectDirect(true, info)
                            } else {
                                mgr.sendReset()
                            }
                        }
                    }
                }
                17 -> {
                    // For a pending connect, a nonzero status goes to handleError and status 0
                    // connects with the returned ApInfo (18). Without a pending connect, every
                    // status goes to handleError.
                    if (sender.connectPending) {
                        sender.connectPending = false
                        if (status != 0) {
                            setup.handleError(status)
                            return
                        }
                        sender.connectAp(bundle.getParcelable("msg_apinfo"))
                        return
                    }
                    setup.handleError(status)
                }
                18 -> {
                    if (SingleUseGate.isBusy()) {
                        SingleUseGate.release()
                    }
                    if (setup.presenter.view != null) {
                        SetupWizardPresenter.onSetupResult(setup.presenter, status)
                    }
                }
                else -> throw IllegalStateException()
            }
        }

        /** Orders access points by descending signal level. */
        private class ApInfoComparator : Comparator<ApInfo> {
            override fun compare(lhs: ApInfo, rhs: ApInfo): Int {
                // A higher signalLevel sorts first. For lhs 50 and rhs 80 this returns 30, so the
                // entry with 50 goes after the one with 80.
                return rhs.signalLevel - lhs.signalLevel
            }
        }
    }
}
