/*
 * Polls a printer's status repeatedly until an exception ends the loop, posting each round's
 * result to the presenter's view on the main thread. Each round binds a network (the default one
 * for connection type 2, Wi-Fi otherwise), checks that the printer answers a search, fetches its
 * print status, maps the cartridge error check to a result code, posts it, waits out the rest of a
 * 4000 ms round and releases the network in finally. With a callback but no printer, call posts
 * the initial empty values once.
 */
package app.printer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.NetUtils;
import app.net.NetworkBinder;
import app.net.NetworkUtils;
import app.printer.discovery.PrinterSearchUtil;
import app.printer.select3.PrinterPresenter;
import app.tasks3.NetworkHelper;
import app.webarchive.BackgroundTaskRunner;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher;

public final class StatusPoller extends BackgroundTaskRunner {

    public static final class PollTask implements Callable {
        /** Polling interval in msec. */
        private static final int STATUS_POLLING_TIMEOUT = 4000;
        public final Context             appContext = MyApplication.getAppContext();
        public final Handler             mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Not final: each posted runnable reads callback when it runs on the main thread, not when
         * it is posted.
         */
        public PrinterPresenter          callback = null;
        public final PrinterDevice       printer;
        /**
         * Per-round results, reset at the start of every round; a printer that doesn't answer the
         * search is reported as 0, null and empty arrays.
         */
        public int                       resultCode = 0;
        public String                    supportCode = null;
        public String[]                  errorCodes = new String[0];
        public int[]                     severities = new int[0];

        /**
         * @param cb Status Polling callback object.
         * @param pr Printer object for status polling.
         */
        public PollTask(PrinterPresenter cb, PrinterDevice pr) {
            callback = cb;
            printer  = pr;
        }

        /**
         * Interval polling printer status.
         * @throws InterruptedException if interrupted while searching or waiting.
         */
        public final void pollLoop() throws InterruptedException {
            // The loop ends only by an exception: an InterruptedException from the search or the
            // wait, or the RuntimeException for an unknown connection type, each after the finally
            // block runs.
            while (true) {
                resultCode = 0;
                supportCode = null;
                errorCodes = new String[0];
                severities = new int[0];
                final long pollingStartTime = System.currentTimeMillis();
                try {
                    // The network acquired here is paired with the releaseUsage in finally: type 2
                    // takes the default network and releases with 1, other types take Wi-Fi and
                    // release with 2.
                    if (printer.getConnectionType() == 2) {
                        NetworkBinder.getState(NetworkHelper.state, NetworkHelper.appContext)
                            .acquireDefault("status-polling", true);
                    }
                    else {
                        NetworkBinder.getState(NetworkHelper.state, NetworkHelper.appContext)
                            .acquireWifi("status-polling", true);
                    }

                    PrinterDevice reachable = null;
                    int connectionType = printer.getConnectionType();
                    String address;
                    // Connection types 0 and 1 search the broadcast address of the app context's
                    // network, type 2 the one derived from the printer's stored IP address.
                    if (connectionType != 0 && connectionType != 1) {
                        if (connectionType != 2) {
                            throw new RuntimeException("unknown the connection type.");
                        }
                        address = NetworkUtils.getBroadcastAddress(printer.getIpAddress());
                    } else {
                        address = NetUtils.getBroadcastAddress(appContext);
                    }
                    // If the search returns null, reachable stays null and no status is fetched
                    // this round.
                    if (PrinterSearchUtil.resolvePrinter(4000, 20000, address, printer) != null) {
                        reachable = printer;
                    }

                    // get status.
                    if (reachable != null) {
                        PrinterStatusFetcher.PrintStatusResult result = PrinterStatusFetcher.getPrintStatus(
                            reachable.getIpAddress(),
                            printer.getProtocolGettingStatus(),
                            false,
                            false
                        );
                        try {
                            // Only the cartridge check can throw CLSS_Exception here; then the
                            // three fetched values stay set while resultCode keeps its reset 0.
                            CLSSStatusResponsePrint print_status = result.printStatus;
                            supportCode = print_status.support_codeID;
                            errorCodes = print_status.errorCode;
                            severities = print_status.severity;
                            // Cartridge check values map as 0 to 1, 1 and 3 to 3, 2 to 2, 4 and 5
                            // to 4, and any other value to 5; a check value of 3, for example,
                            // posts 3.
                            switch (CLSSUtility.CLSSCheckCartridgeErrCode(print_status)) {
                            case 0:
                                resultCode = 1;
                                break;
                            case 1:
                            case 3:
                                resultCode = 3;
                                break;
                            case 2:
                                resultCode = 2;
                                break;
                            case 4:
                            case 5:
                                resultCode = 4;
                                break;
                            default:
                                resultCode = 5;
                            }
                        }
                        catch (CLSS_Exception e) {
                            // the result code stays unchanged
                        }
                    }

                    // The runnable uses copies taken when it is posted, so a following round
                    // cannot reset or overwrite the values it reports.
                    final int postedResultCode = resultCode;
                    final String postedSupportCode = supportCode;
                    final int[] postedSeverities = severities;
                    final String[] postedErrorCodes = errorCodes;
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.view.onPermissionsResult(postedResultCode, postedSupportCode, postedSeverities, postedErrorCodes);
                        }
                    });

                    // Waits only the rest of the 4000 ms interval: a round that took 1500 ms waits
                    // 2500 ms, and one taking 4000 ms or more starts again at once.
                    final long sleepSpan = STATUS_POLLING_TIMEOUT -
                                           (System.currentTimeMillis() - pollingStartTime);
                    if (sleepSpan > 0L) {
                        // wait needs this object's monitor; a notify on it ends the wait early,
                        // and an interrupt throws InterruptedException.
                        synchronized (this) {
                            wait(sleepSpan);
                        }
                    }
                } finally {
                    // Runs on every exit from a round, exceptions included; the usage name is the
                    // acquire tag with a suffix appended.
                    if (printer.getConnectionType() == 2) {
                        NetworkBinder.getState(NetworkHelper.state, NetworkHelper.appContext)
                            .releaseUsage(NetworkHelper.appContext,
                                "status-polling".concat("Weak_Bind_usage_Suffix"), 1);
                    }
                    else {
                        NetworkBinder.getState(NetworkHelper.state, NetworkHelper.appContext)
                            .releaseUsage(NetworkHelper.appContext,
                                "status-polling".concat("Weak_Bind_usage_Suffix"), 2);
                    }
                }
            }
        }

        /**
         * Run the polling task.
         * @return null.
         */
        @Override
        public final Object call() {
            if ((printer != null) && (callback != null)) {
                try {
                    pollLoop();
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag, which is cleared when InterruptedException is
                    // thrown, so code further up this thread can see it.
                    Thread.currentThread().interrupt();
                }
            }
            else if (callback != null) {
                // Without a printer, the initial values 0, null and empty arrays are posted once;
                // without a callback, call does nothing.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.view
                            .onPermissionsResult(resultCode, supportCode, severities, errorCodes);
                    }
                });
            }

            return null;
        }
    }
}
