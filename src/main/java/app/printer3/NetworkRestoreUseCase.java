/*
 * Runs a printer network restore in RestoreWorker.call while the main thread shows dialogs and
 * feeds the user's choices back. call picks the saved-name path or the environment path, records
 * an outcome in the result field, then logs that outcome and reports it to the view. Each UI step
 * is posted to the main looper. The worker then blocks either on the shared latch, which the
 * posted wait steps count down, or in awaitResponse until the outer setResponse stores a choice
 * and wakes it. setState lets the UI mark cancel or stop from outside, and both outer methods need
 * worker to be assigned first.
 */
package app.printer3;

import arc.network.ArcSystemUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.webarchive.BackgroundTaskRunner;
import app.webarchive.ConnectionRouter;

import app.net.NetUtils;
import app.net.NetworkUtils;
import app.printer.discovery.PrinterSearchUtil;
import app.printer.notify.PrinterSettings;
import app.printer.notify.ServerUrls;
import app.printer.select3.PrintDataTask;
import printer.registration.PrinterRegistrar;
import app.printer2.PrinterSettingsUpdater;
import app.settings.SettingsIntents;
import app.wifisetup.WifiHelper;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class NetworkRestoreUseCase extends BackgroundTaskRunner {

    /**
     * Must be assigned before setResponse or setState runs, since both lock on it and dereference
     * it without a null check.
     */
    public RestoreWorker worker;

    /**
     * set current step to response completed
     * @param response specify response type
     */
    public final synchronized void setResponse(int response) {
        // Stores the response and raises the flag in two locked blocks on the worker; notifyAll
        // then wakes awaitResponse, whose loop sees responded true and reads response. A call made
        // before the worker enters awaitResponse is lost, because that method clears the flag
        // first.
        RestoreWorker target = worker;
        synchronized (target) {
            target.response = response;
        }
        RestoreWorker current = worker;
        synchronized (current) {
            current.responded = true;
            current.notifyAll();
        }
    }

    /**
     * set result state of diagnose. If the Wi-Fi settings guide or the cableless setup has started, it does not change.
     * @param state cancel or stop
     */
    public final synchronized void setState(int state) {
        // Only cancel (1) or stop (7) is accepted; any other value throws
        // IllegalArgumentException.
        if (state != RestoreWorker.RESULT_CANCEL && state != RestoreWorker.RESULT_STOP) {
            throw new IllegalArgumentException("");
        }
        RestoreWorker target = worker;
        synchronized (target) {
            int current = target.result;
            // Once the flow has reached the Wi-Fi settings guide (4) or cableless re-setup (8),
            // that outcome is kept, so a later cancel or stop from the UI does not replace it.
            if (current != RestoreWorker.RESULT_WIFI_SETTINGS && current != RestoreWorker.RESULT_RESETUP) {
                target.result = state;
            }
        }
    }

    /**
     * call blocks on the latch and in wait(), so it must not run on the main looper, where the
     * posted steps that release it run.
     */
    public static final class RestoreWorker implements Callable<Void> {
        /**
         * Outcome codes stored in result; both switches in call throw RuntimeException for any
         * value not listed here.
         */
        private static final int RESULT_SUCCESS = 0;
        private static final int RESULT_CANCEL = 1;
        private static final int RESULT_FAILURE = 2;
        private static final int RESULT_WIFI_SETTINGS = 4;
        private static final int RESULT_UNRESOLVED = 5;
        private static final int RESULT_MANUAL_PREVIOUS = 6;
        private static final int RESULT_STOP = 7;
        private static final int RESULT_RESETUP = 8;
        private static final int RESULT_MANUAL_SETUP = 9;
        private static final int RESULT_RETRY = 10;

        /**
         * Response codes the UI passes to setResponse. Each waiting method accepts only its own
         * subset and throws RuntimeException for the rest.
         */
        private static final int RESPONSE_NEXT = 1;
        private static final int RESPONSE_SETTING = 2;
        private static final int RESPONSE_KEEP_PREVIOUS = 5;
        private static final int RESPONSE_RESETUP = 6;
        private static final int RESPONSE_CHECK_ITEMS = 7;
        private static final int RESPONSE_CANCEL = 8;
        private static final int RESPONSE_COMPLETE = 11;
        private static final int RESPONSE_RESET_COMPLETE = 12;
        private static final int RESPONSE_RESET_CANCEL = 13;

        /**
         * When true, the environment path goes straight to check list 1 with a router restart.
         */
        public boolean autoMode;
        public PrintDataTask view = null;
        /**
         * Non-null only when the second constructor is used; it makes call take
         * restoreWithSavedName.
         */
        public String previousName;

        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Starts as failure, but call overwrites it with unresolved before any step runs. The
         * restore steps and setState change it after that.
         */
        public int result = RESULT_FAILURE;

        /**
         * call wraps the whole restore in performAction(1)/performUsage(1) on this object, and
         * waitForReset runs the reverse pair around its wait.
         */
        public final ConnectionRouter powerLock = ConnectionRouter.getInstance("RestoreNetworkStateSelectPrinterUseCase");
        @NonNull public final Context context = MyApplication.getAppContext();
        /**
         * The original printer. connect copies its settings onto a newly found device, but this
         * field keeps pointing at the original.
         */
        public PrinterDevice printer = null;
        public int response = 0;
        /**
         * Starts true; awaitResponse sets it false and setResponse sets it back to true, which
         * ends the wait.
         */
        public boolean responded = true;
        /**
         * Count of one: the first countDown by a posted step releases that await, and every later
         * await returns at once, since a CountDownLatch cannot be reset.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Set by resolveConnectionType. Later steps read it as the network name for the search,
         * the check lists and the manual-setup report.
         */
        public String resolvedName;
        public final PrinterRegistrar registrar;

        /**
         * Leaves previousName null, so call takes the environment path with the given autoMode.
         */
        public RestoreWorker(@NonNull PrinterDevice printer, boolean autoMode, @NonNull PrintDataTask view, @NonNull PrinterRegistrar registrar) {
            this.printer = printer;
            this.autoMode = autoMode;
            this.view = view;
            this.registrar = registrar;
            this.previousName = null;
        }

        /**
         * Forces autoMode on and stores the saved name, so call takes restoreWithSavedName.
         */
        public RestoreWorker(@NonNull PrinterDevice printer, @NonNull String previousName, @NonNull PrintDataTask view, @NonNull PrinterRegistrar registrar) {
            this.printer = printer;
            this.autoMode = true;
            this.view = view;
            this.registrar = registrar;
            this.previousName = previousName;
        }

        /**
         * perform the restore work
         */
        @Override
        public Void call() {

            // Resetting to unresolved first means an exception thrown before any step sets the
            // result still lands in the failure branch of both switches below.
            ConnectionRouter lock = powerLock;
            result = RESULT_UNRESOLVED;
            // run the restore process in "try" block
            try {
                // Paired with performUsage(1) in the finally block, which runs even when a step
                // throws or the thread is interrupted.
                lock.performAction(1);
                if (previousName != null) {
                    restoreWithSavedName();
                }
                else {
                    restoreFromEnvironment();
                }
            } catch (Exception e) {
                // the restore ends with the result reached so far
            } finally {
                try {
                    lock.performUsage(1);
                } catch (Exception ignored) {
                }
            }

            // output the diagnose result (success/cancel/failure)
            switch (result) {
                // Success, failure/unresolved, cancel and stop each add a history entry through
                // ResultReporter and send a finish event; stop uses the same cancel names as
                // cancel.
                case RESULT_SUCCESS:
                    AnalyticsLogger.logScreenView("NWRestoreSuccess");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisSuccess", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("success", printer);
                    break;
                case RESULT_RETRY:
                    AnalyticsLogger.logScreenView("NWRestoreRetry");
                    break;
                case RESULT_FAILURE:
                case RESULT_UNRESOLVED:
                    AnalyticsLogger.logScreenView("NWRestoreFailed");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisFailure", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("failure", printer);
                    break;
                case RESULT_CANCEL:
                    AnalyticsLogger.logScreenView("NWRestoreCancel");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisCancel", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("cancel", printer);
                    break;
                case RESULT_STOP:
                    AnalyticsLogger.logScreenView("NWRestoreStop");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisCancel", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("cancel", printer);
                    break;
                case RESULT_WIFI_SETTINGS:
                case RESULT_MANUAL_PREVIOUS:
                case RESULT_MANUAL_SETUP:
                    AnalyticsLogger.logScreenView("NWRestoreGuideOther");
                    break;
                // Re-setup logs nothing here because its screen view was already logged when it
                // was chosen.
                case RESULT_RESETUP:
                    break;
                default:
                    throw new RuntimeException("Unknown result.");
            }

            // report the diagnose result to view with the prepared printer info if necessary
            switch (result) {
                // These outcomes go through notifyResult, which blocks for a UI response before
                // closing; the other cases only post a step and return.
                case RESULT_SUCCESS:
                case RESULT_FAILURE:
                case RESULT_UNRESOLVED:
                    notifyResult(null, null);
                    break;
                case RESULT_CANCEL:
                case RESULT_WIFI_SETTINGS:
                case RESULT_STOP:
                    mainHandler.post(new ShowWaitStep(this));
                    break;
                // Manual guidance passes the printer's previous network name, while manual setup
                // passes the name resolved for the current network.
                case RESULT_MANUAL_PREVIOUS:
                    notifyResult(printer.getConnectedApparatusName(), null);
                    break;
                case RESULT_MANUAL_SETUP:
                    notifyResult(null, resolvedName);
                    break;
                case RESULT_RETRY:
                    mainHandler.post(new ShowStopStep(this));
                    break;
                case RESULT_RESETUP:
                    // do not notify anything
                    break;
                default:
                    throw new RuntimeException("Unknown result.");
            }

            return null;
        }

        /**
         * restore without saved printer name
         * @throws InterruptedException
         */
        public final void restoreFromEnvironment() throws InterruptedException {

            // The worker waits here until RouterConnectWait has run on the main thread, before it
            // reads the printer and network names.
            mainHandler.post(new RouterConnectWait(this));
            latch.await();

            String friendlyName = printer.getConnectedApparatusName();
            String p2pName = RestoreGuideUtils.findP2pDeviceName(printer);
            String ssid = NetworkUtils.getWifiSsid(context);

            if (ssid == null && p2pName == null) {
                // When already not connected to Wi-Fi before open, judge that printer can not be
                // found with Wi-Fi.
                result = RESULT_UNRESOLVED;
                return;
            }

            // Resolved device name will be the network name used for printer search.
            int connectionType = resolveConnectionType(ssid, p2pName);

            mainHandler.post(new RouterDisconnectWait(this));
            latch
                .await();

            // Types 1 and 2 go to check list 2 without a router restart; only type 0 reaches the
            // branches below.
            if (connectionType == 1
                    || connectionType == 2) {
                restoreConnection(connectionType, 2, resolvedName, false);
                return;
            }

            // The order matters: auto mode wins, then an unknown previous network (list 0 with
            // restart), then a printer last seen over type 2 (list 3, no restart), and only then
            // the SSID comparison.
            if (autoMode) {
                restoreConnection(connectionType, 1, resolvedName, true);
            }
            else if (friendlyName == null) {
                restoreConnection(connectionType, 0, resolvedName, true);
            }
            else if (printer.getConnectionType() == 2) {
                restoreConnection(connectionType, 3, resolvedName, false);
            }
            else {
                Context appContext = context;
                WifiInfo wifiInfo = null;
                // If getConnectionInfo fails or no manager is available, wifiInfo stays null and
                // the flow falls through to the environment-change prompt.
                WifiManager wifiManager = new WifiHelper(appContext, 0, false).wifiManager;
                if (wifiManager != null) {
                    try {
                        wifiInfo = wifiManager.getConnectionInfo();
                    } catch (Exception e) {
                        e.toString();
                    }
                }

                // getSSID can return the name in double quotes, so a match is accepted with quotes
                // on either side; for example, a reported SSID of "Home" with quotes matches a
                // stored Home through the third test.
                if (wifiInfo != null) {
                    String ssidName = wifiInfo.getSSID();
                    if (ssidName.equals(friendlyName)
                            || ("\"" + ssidName + "\"").equals(friendlyName)
                            || ssidName.equals("\"" + friendlyName + "\"")) {
                        restoreConnection(connectionType, 0, resolvedName, true);
                        return;
                    }
                }

                // The current network differs from the printer's previous one, so the user chooses
                // between keeping the previous network, re-setup, or cancel.
                AnalyticsLogger.logScreenView("NWRestoreDifferentPreveousEnvironment");
                mainHandler.post(new ChangeEnvironmentStep(this, friendlyName, ssid));
                awaitResponse();
                switch (response) {
                    case RESPONSE_KEEP_PREVIOUS:
                        break;
                    case RESPONSE_RESETUP:
                        boolean supportCableless = false;
                        try {
                            supportCableless = CLSSUtility.isSupportCablelessSetup(printer.getModelName());
                        } catch (CLSS_Exception e) {
                        }
                        // A CLSS_Exception from the support check counts as unsupported and leads
                        // to manual setup.
                        if (supportCableless) {
                            if (resetupPrinter()) {
                                result = RESULT_RESETUP;
                                AnalyticsLogger.logScreenView("NWRestoreRunCablelessSetupAuto");
                                mainHandler.post(new CablelessRetryStep(this));
                                latch.await();
                                return;
                            }
                            // A false from resetupPrinter ends as failure here, overwriting the
                            // cancel it may have set.
                            result = RESULT_FAILURE;
                            return;
                        }
                        result = RESULT_MANUAL_SETUP;
                        return;
                    case RESPONSE_CANCEL:
                        result = RESULT_CANCEL;
                        return;
                    default:
                        throw new RuntimeException("");
                }

                // Reached only on keep-previous. The router-history guide repeats while the user
                // asks for the check items, showing list 4 between rounds, and stops on a next or
                // cancel response, which sets the result.
                while (!connectRouterHistory(friendlyName, false)) {
                    AnalyticsLogger.logScreenView(RestoreGuideUtils.getConfirmGuideKey(4));
                    showConfirmAndWait(4, null);
                }
            }
        }

        /**
         * restore with saved printer name
         * @throws InterruptedException
         */
        public final void restoreWithSavedName() throws InterruptedException {

            // Unlike the environment path, this posts no router wait step and has no check-list
            // loop: it makes one search on the resolved network, then reports a retry outcome or
            // shows the router-history guide.
            String p2pName = RestoreGuideUtils.findP2pDeviceName(printer);
            String ssid = NetworkUtils.getWifiSsid(context);

            if (ssid == null && p2pName == null) {
                // When already not connected to Wi-Fi before open, judge that printer can not be
                // found with Wi-Fi.
                result = RESULT_UNRESOLVED;
                return;
            }

            int connectionType = resolveConnectionType(ssid, p2pName);
            // resolvedName was set by the resolveConnectionType call just above.
            if (connect(connectionType, resolvedName)) {
                result = RESULT_SUCCESS;
                return;
            }

            String savedName = previousName;
            // If the phone is already on the saved network, the failed search is reported as a
            // retry. Otherwise the user is guided back to that network with the settings flag on;
            // the guide's return value is ignored, so a check-items response leaves the result
            // unresolved.
            if (NetworkUtils.ssidMatches(ssid, savedName)) {
                result = RESULT_RETRY;
                return;
            } else {
                connectRouterHistory(savedName, true);
            }
        }

        /**
         * resolve the connection type including abnormal environment
         * should be called before connect()
         */
        public final int resolveConnectionType(@NonNull String ssid, @Nullable String p2pName) {
            this.resolvedName = null;
            String gateway;
            // With the ARC feature the gateway address is checked; otherwise the current network's
            // broadcast address is used.
            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                gateway = ArcSystemUtils.getGatewayAddress();
            } else {
                gateway = NetUtils.getBroadcastAddress(context);
            }
            int connectionType = 0;
            if (gateway != null){
                // Only a dotted value with exactly four parts is checked. Its first three parts
                // plus a trailing dot (a.b.c. from a.b.c.d) are compared with the first two
                // entries of ServerUrls.localNetworkPrefixes, so that array needs at least two
                // entries.
                String[] data = gateway.split("\\.");
                if (data.length == 4) {
                    String result = "" + data[0] + "." + data[1] + "." + data[2] +".";
                    String[] prefixes = ServerUrls.localNetworkPrefixes;
                    for (int i = 0; i < 2; i++) {
                        if (prefixes[i].equals(result)) {
                            // A prefix match gives type 1 and names the network by its SSID, even
                            // when a Wi-Fi Direct peer is also connected.
                            connectionType = 1;
                            this.resolvedName = ssid;
                            return connectionType;
                        }
                    }
                }
            }

            // Without a prefix match, a connected Wi-Fi Direct peer gives type 2 with the peer's
            // name; otherwise the type is 0 with the SSID.
            if (p2pName != null) {
                connectionType = 2;
            }
            this.resolvedName = (connectionType == 2) ? p2pName : ssid;
            return connectionType;
        }

        /**
         * connect to printer for specified connection type
         * compare printer and copy printer if need
         * @param connectionType specify connection type
         * @param deviceName network name to store on the found printer
         * @return if specified printer is found for specified connection type, then return true,
         *          otherwise return false
         * @throws InterruptedException
         */
        public final boolean connect(int connectionType, String deviceName) throws InterruptedException {

            // The two latch waits, here and after the search, pause the worker until the posted
            // connect and disconnect steps have run on the main thread.
            mainHandler.post(new PrinterConnectWait(this));
            latch.await();

            final String broadcastAddress;
            // Types 0 and 1 search the current network's broadcast address and type 2 uses a fixed
            // address. Any other type throws after the first step has already been posted.
            switch (connectionType) {
                case 0:
                case 1:
                    broadcastAddress = NetUtils.getBroadcastAddress(context);
                    break;
                case 2:
                    broadcastAddress = "192.168.115.255";
                    break;
                default:
                    throw new RuntimeException("unknown the connection type.");
            }
            PrinterDevice found = PrinterSearchUtil.resolvePrinter(
                    20000,
                    20000,
                    broadcastAddress,
                    printer);

            if (found != null) {
                // The found printer records the network and type it was found on, then takes over
                // the old printer's settings through the registrar.
                found.setConnectedApparatusName(deviceName);
                found.setConnectionType(connectionType);
                PrinterSettingsUpdater.copySettings(printer, found, registrar);
            }

            mainHandler.post(new PrinterDisconnectWait(this));
            latch.await();

            return (found != null);
        }

        /**
         * restore with connection type
         * @param connectionType specify connection type used to search the printer
         * @param guideId specify guide user do
         * @param deviceName specify device name to display
         * @param needRestartRouter specify it need restart router or not before start guide
         * @throws InterruptedException
         */
        public final void restoreConnection(int connectionType,  final int guideId, final String deviceName, boolean needRestartRouter) throws InterruptedException {

            // needRestartRouter adds a router-restart step before the check-list loop. A search or
            // reset that succeeds ends with success; otherwise the outcome falls back to
            // cableless, manual or unresolved.
            Context appContext = context;
            if (needRestartRouter) {
                // The SSID is captured before the restart so the poll below can tell when the
                // phone is back on the same network. If there is no SSID, the method ends with
                // failure at once.
                String ssid = NetworkUtils.getWifiSsid(appContext);
                if (ssid == null) {
                    result = RESULT_FAILURE;
                    return;
                }
                AnalyticsLogger.logScreenView("NWRestoreRestartRouter");
                mainHandler.post(new RestartRouterStep(this));
                awaitResponse();
                switch (response) {
                    case RESPONSE_NEXT:
                        mainHandler.post(new PrinterConnectWait(this));
                        latch.await();

                        // Polls about once a second for up to 60000 ms. For example, a phone that
                        // rejoins after 12 s passes on roughly the thirteenth check, while one
                        // that never returns leaves checkNetwork false.
                        boolean checkNetwork = false;
                        long start = System.currentTimeMillis();
                        do {
                            if (System.currentTimeMillis() - start >= 60000L) {
                                break;
                            }

                            if (ssid.equals(NetworkUtils.getWifiSsid(appContext))) {
                                checkNetwork = true;
                                break;
                            }
                            Thread.sleep(1000L);
                        } while (true);

                        mainHandler.post(new PrinterDisconnectWait(this));
                        latch.await();

                        if (!checkNetwork) {
                            result = RESULT_FAILURE;
                            return;
                        }
                        // if we can restore the printer by switch the connection without router restart,
                        // then stop the restore logic
                        if (connect(connectionType, deviceName)) {
                            result = RESULT_SUCCESS;
                            return;
                        }
                        break;
                    // Cancelling the router-restart guide ends with failure, not cancel.
                    case RESPONSE_CANCEL:
                        result = RESULT_FAILURE;
                        return;
                    default:
                        throw new RuntimeException("");
                }
            }

            // The screen view is logged once before the loop, not on each round.
            AnalyticsLogger.logScreenView(RestoreGuideUtils.getConfirmGuideKey(guideId));
            // showConfirmAndWait returns true only when the user finishes the check list.
            // A cancel ends the flow. Otherwise each round tries again: a type 2 printer waits for a manual reset, and any
            // other printer is searched for again. Success ends the flow.
            do {
                // open confirm UI for the specified confirm type
                if (showConfirmAndWait(guideId, deviceName)) {
                    break;
                }
                if (result == RESULT_CANCEL) {
                    return;
                }
                // If the user cancels the reset, waitForReset returns false and the check list is
                // shown again.
                if (printer.getConnectionType() == 2) {
                    if (waitForReset()) {
                        result = RESULT_SUCCESS;
                        return;
                    }
                    continue;
                }
                // if we can restore the printer by switch the connection without router restart,
                // then stop the restore logic
                if (connect(connectionType, deviceName)) {
                    result = RESULT_SUCCESS;
                    return;
                }
            } while (true);

            // After the user completes the list, one more reset wait or search is made before
            // falling back.
            if (printer.getConnectionType() == 2) {
                if (waitForReset()) {
                    result = RESULT_SUCCESS;
                    return;
                }
            }
            else {
                // if we can restore the printer by switch the connection without router restart,
                // then stop the restore logic
                if (connect(connectionType, deviceName)) {
                    result = RESULT_SUCCESS;
                    return;
                }
            }

            // Lists 0, 1 and 3 can fall back to cableless or manual setup; list 2, used for
            // connection types 1 and 2, ends unresolved.
            if (guideId == 0 || guideId == 1 || guideId == 3) {
                // check if the printer supports cableless setup
                boolean isCablelessEnable = false;
                try {
                    isCablelessEnable = CLSSUtility.isSupportCablelessSetup(printer.getModelName());
                }
                catch (CLSS_Exception ignored) {
                }

                if (isCablelessEnable) {
                    // As at the environment-change prompt, a false here becomes failure and
                    // overwrites a cancel.
                    if (!resetupPrinter()) {
                        result = RESULT_FAILURE;
                        return;
                    }
                    result = RESULT_RESETUP;
                    AnalyticsLogger.logScreenView("NWRestoreRunCablelessSetupAuto");
                    mainHandler.post(new CablelessReconnect(this));
                    latch.await();

                }
                else if (printer.getConnectedApparatusName() != null) {
                    // Without cableless support, a known previous network leads to guidance back
                    // to it; otherwise the outcome is manual setup.
                    result = RESULT_MANUAL_PREVIOUS;
                }
                else {
                    result = RESULT_MANUAL_SETUP;
                }
            }
            else {
                result = RESULT_UNRESOLVED;
            }
        }

        /**
         * Asks through onDialogRetry whether to re-set up the printer. Next returns true; the
         * settings choice sets failure and cancel sets cancel, and both return false.
         */
        public final boolean resetupPrinter() throws InterruptedException {
            boolean needReset = true;
            AnalyticsLogger.logScreenView("NWRestoreResetupPrinter");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.listener.onDialogRetry();
                }
            });

            awaitResponse();
            switch (response) {
                case RESPONSE_NEXT:
                    needReset = true;
                    break;
                case RESPONSE_SETTING:
                    result = RESULT_FAILURE;
                    needReset = false;
                    break;
                case RESPONSE_CANCEL:
                    result = RESULT_CANCEL;
                    needReset = false;
                    break;
                default:
                    throw new RuntimeException("");
            }
            return needReset;
        }

        /**
         * The local result shadows the field, so the outcome field is left unchanged here. The
         * powerLock pair is inverted for the user's wait and put back in finally even if the
         * thread is interrupted; reset-complete returns true and reset-cancel returns false.
         */
        public final boolean waitForReset() throws InterruptedException {
            boolean result = true;
            ConnectionRouter lock = powerLock;
            lock.performUsage(1);
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.listener.onDialogDismiss();
                    }
                });
                awaitResponse();
            } finally {
                lock.performAction(1);
            }
            switch (response) {
                case RESPONSE_RESET_COMPLETE:
                    result = true;
                    break;
                case RESPONSE_RESET_CANCEL:
                    result = false;
                    break;
                default:
                    throw new RuntimeException("");
            }

            return result;
        }

        /**
         * restore by showing printer connect confirmation UI
         * @param guideId specify confirm type which needs UI to be shown
         * @return true when the user completed the confirmation, otherwise false
         * @throws InterruptedException
         */
        public final boolean showConfirmAndWait(final int guideId, final String previousName) throws InterruptedException {

            // The list is built on the main thread when this runnable runs. Here previousName is
            // the parameter, which shadows the field and is used only by list 2. Lists 0, 1 and 4
            // get a label; the others get null.
            Runnable showConfirm = new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> list = RestoreGuideUtils.buildConfirmList(context, previousName, guideId);
                    String label = guideId != 0 && guideId != 1 && guideId != 4 ? null : context.getString(R.string.restore_network_state_phone_use_case_label);
                    view.listener.showDialogItems(label, list);
                }
            };
            mainHandler.post(showConfirm);

            awaitResponse();

            boolean completed;
            // Next returns false so the caller tries again, cancel also records cancel, and
            // complete is the only response that returns true.
            switch (response) {
                case RESPONSE_NEXT:
                    completed = false;
                    break;
                case RESPONSE_CANCEL:
                    result = RESULT_CANCEL;
                    completed = false;
                    break;
                case RESPONSE_COMPLETE:
                    completed = true;
                    break;
                default:
                    throw new RuntimeException("");
            }
            return completed;
        }

        /**
         * Uses the checked dialog variant when the settings panel is available and the option
         * variant otherwise. Returns false only for check-items; next records the Wi-Fi settings
         * outcome and cancel records cancel, and both return true.
         */
        public final boolean connectRouterHistory(String previousName, boolean runSettings) throws InterruptedException {

            AnalyticsLogger.logScreenView("NWRestoreGuideConnectRouterHistory");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SettingsIntents.isSettingsPanelAvailable(1, context)) {
                        view.listener.setDialogChecked(previousName, runSettings);
                    }
                    else {
                        view.listener.setDialogOption(previousName, runSettings);
                    }
                }
            });

            awaitResponse();

            switch (response) {
                case RESPONSE_NEXT:
                    result = RESULT_WIFI_SETTINGS;
                    if (SettingsIntents.isSettingsPanelAvailable(1, context)) {
                        // Above API level 30, an extra SettingsGuideStep is shown and a second
                        // response is awaited before the message; its value is not checked.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                            mainHandler.post(new SettingsGuideStep(this, previousName, 0));
                            awaitResponse();
                        }
                        AnalyticsLogger.logScreenView("NWRestoreLaunchWiFiSettings");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.listener.setDialogMessage(previousName);
                            }
                        });
                    }
                    break;
                case RESPONSE_CHECK_ITEMS:
                    return false;
                case RESPONSE_CANCEL:
                    result = RESULT_CANCEL;
                    break;
                default:
                    throw new RuntimeException("");
            }
            return true;
        }

        /**
         * wait until a response is set from the main thread.
         * @throws InterruptedException
         */
        public final synchronized void awaitResponse() throws InterruptedException {

            // Clearing the flag here starts the handshake with setResponse, and the loop goes back
            // to waiting after any spurious wake-up.
            responded = false;
            while (!responded) {
                this.wait();
            }
        }

        /**
         * notify the diagnose result to the view and close it afterwards
         * @param deviceName name of the previously connected network
         * @param ssidName name of the current network
         */
        public final void notifyResult(final String deviceName, final String ssidName) {

            // The success flag is read on the main thread when this runnable runs, not when it is
            // posted.
            Runnable notifyTask = new Runnable() {
                @Override
                public void run() {
                    view.listener.setDialogDetails(deviceName, ssidName, result == RESULT_SUCCESS);
                }
            };
            mainHandler.post(notifyTask);
            // An interrupt skips the wait, but the closing onDialogAction is still posted.
            try {
                awaitResponse();
            } catch (InterruptedException e) {
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.listener.onDialogAction();
                }
            });
        }
    }
}
