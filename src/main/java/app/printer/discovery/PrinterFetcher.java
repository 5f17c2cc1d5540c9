/*
 * Runs one printer registration fetch as a background task and reports the result on the main
 * thread. fetchAsync builds a FetchCallable and starts it unless a fetch is already running.
 * call() first binds to the network the printer needs and waits until the printer can be reached,
 * recording failures in PrinterErrorReporter; it then sets up or connects the printer. Results
 * reach the FetchCallback through notifyResult, or for a newly registered device through
 * SendAfterRegistrationTask and ResultForwarder. A finally block releases the cellular or Wi-Fi
 * binding.
 */
package app.printer.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.agreement.SendAfterRegistrationTask;
import app.analytics.AnalyticsLogger;
import app.net.NetUtils;
import app.prefs.AgreementSettings;
import printer.Printer;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.notify.ResultCodeMapper;
import app.tasks3.NetworkHelper;
import app.webarchive.BackgroundTaskRunner;
import app.wifidirect.NetworkState;
import app.wifidirect.WifiDirectConnector;
import app.wifisetup.WifiHelper;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterFetcher extends BackgroundTaskRunner {

    /**
     * The callback methods are marked for the UI thread; this file delivers onResult and onStatus
     * by posting to the main looper.
     */
    public interface FetchCallback {
        @UiThread
        void onStart();

        @UiThread
        void onStop();

        @UiThread
        void onResult(int resultCode, @Nullable Printer result);

        @UiThread
        void onStatus(int currentResult);
    }

    public static final class FetchCallable implements Callable<Object> {

        @Nullable
        public final FetchCallback callback;

        @NonNull
        public final Printer printer;

        /**
         * When true, a plain device skips IP resolution, and the NSD UUID and model of the input
         * printer are copied onto the result.
         */
        public final boolean useCache;

        public final PrinterSetupHelper helper;

        /**
         * コンストラクタ
         */
        public FetchCallable(@NonNull Printer printer, @Nullable FetchCallback callback, @NonNull Boolean useCache) {
            this.printer = printer;
            this.callback = callback;
            this.helper = new PrinterSetupHelper();
            this.useCache = useCache;
        }

        /**
         * Posts the result to the main looper so the callback runs on the UI thread; with no
         * callback nothing is posted.
         */
        public void notifyResult(final int resultCode, @Nullable final Printer result) {
            if (callback == null) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(resultCode, result);
                    }
                }
            });
        }

        @Nullable
        @Override
        public Object call() throws Exception {
            Context context;
            // Stays -1 unless the printer is a PrinterDevice; the finally block uses it to pick
            // which network binding to release.
            int connectionType = -1;
            if (this.printer instanceof PrinterDevice) {
                PrinterDevice sdkDevice = (PrinterDevice) this.printer;
                connectionType = sdkDevice.getConnectionType();
            }

            PrinterDevice sdkDevice;
            Printer result = null;

            int resultCode;

            try {
                if (this.printer instanceof PrinterDeviceInfo) {
                    context = NetworkHelper.appContext;
                    NetworkHelper.INSTANCE.requestWifi("bind-network-fetch");

                    // Polls every 100 ms until the device is reachable, logging an analytics error
                    // detail on each failed check. An interrupt during the sleep leaves the loop
                    // through the InterruptedException handler.
                    while (!PrinterSearchUtil.isDeviceReachable((PrinterDeviceInfo) this.printer)) {
                        AnalyticsLogger.logPrinterRegisterErrorDetail("1", "002", "CHMP");
                        Thread.sleep(100);
                    }
                } else if (connectionType == 2) {
                    context = NetworkHelper.appContext;
                    NetworkHelper.INSTANCE.requestCellular("bind-network-fetch");
                    context = MyApplication.getAppContext();
                    WifiHelper wifiHelper = new WifiHelper(context.getApplicationContext(), 0, false);

                    while (true) {
                        int connectResult;
                        try {
                            sdkDevice = (PrinterDevice) this.printer;
                            connectResult = -1;
                            // If the network state is unavailable, the attempt counts as failed. A
                            // failed first attempt toggles Wi-Fi and waits 4 s before one more
                            // try.
                            if (NetworkState.instance.isAvailable()) {
                                connectResult = WifiDirectConnector.connectToPrinter(sdkDevice);
                                if (connectResult != 0) {
                                    wifiHelper.toggleWifi();
                                    Thread.sleep(4000L);
                                    connectResult = WifiDirectConnector.connectToPrinter(sdkDevice);
                                } else {
                                    connectResult = 0;
                                }
                            }
                        } catch (Throwable e) {
                            throw e;
                        }

                        if (connectResult != 0) {
                            sdkDevice = (PrinterDevice) this.printer;
                            String code = ResultCodeMapper.buildCode("1", "002");
                            // Failures are filed by protocol: protocol searching 0 adds the code
                            // to the BJNP list and any other value to the CHMP list, both without
                            // duplicates. ipError is raised for the later report.
                            if (sdkDevice.getProtocolSearching() == 0) {
                                if (code != null && !PrinterErrorReporter.bjnpErrors.contains(code)) {
                                    PrinterErrorReporter.bjnpErrors.add(code);
                                }

                                AnalyticsLogger.logPrinterRegisterErrorDetail("1", "002", "BJNP");
                            } else {
                                PrinterErrorReporter.addChmpError(code);
                                AnalyticsLogger.logPrinterRegisterErrorDetail("1", "002", "CHMP");
                            }

                            PrinterErrorReporter.ipError = true;
                            Thread.sleep(500L);
                        } else {
                            // On success the status is posted to the main thread through
                            // FetchRunnable, and the retry loop ends.
                            Handler handler = new Handler(Looper.getMainLooper());
                            FetchRunnable statusRunnable = new FetchRunnable(this, connectionType);
                            handler.post(statusRunnable);
                            break;
                        }
                    }
                } else if (!this.useCache) {
                    context = NetworkHelper.appContext;
                    NetworkHelper.INSTANCE.requestWifi("bind-network-fetch");
                    context = MyApplication.getAppContext();
                    String broadcastAddress = NetUtils.getBroadcastAddress(context);

                    while (PrinterSearchUtil.resolvePrinter(10000, 20000, broadcastAddress, (PrinterDevice) this.printer) == null) {
                        sdkDevice = (PrinterDevice) this.printer;
                        String code = ResultCodeMapper.buildCode("1", "002");
                        if (sdkDevice.getProtocolSearching() == 0) {
                            if (code != null && !PrinterErrorReporter.bjnpErrors.contains(code)) {
                                PrinterErrorReporter.bjnpErrors.add(code);
                            }

                            AnalyticsLogger.logPrinterRegisterErrorDetail("1", "002", "BJNP");
                        } else {
                            PrinterErrorReporter.addChmpError(code);
                            AnalyticsLogger.logPrinterRegisterErrorDetail("1", "002", "CHMP");
                        }

                        PrinterErrorReporter.ipError = true;
                    }
                }

                // A PrinterDevice is set up and a PrinterDeviceInfo is connected; any other
                // printer type leaves result null and yields result code -1.
                if (this.printer instanceof PrinterDevice) {
                    result = helper.setupPrinter((PrinterDevice) this.printer, true);
                } else if (this.printer instanceof PrinterDeviceInfo) {
                    result = helper.connectPrinter((PrinterDeviceInfo) this.printer, true);
                }

                if (this.useCache && result != null) {
                    result.setNsdUuid(printer.getNsdUuid());
                    result.setNsdMdl(printer.getNsdMdl());
                }

                if (result != null) {
                    resultCode = 0;
                } else {
                    resultCode = -1;
                }

                // PrinterDeviceInfo results are logged and reported straight away. A non-null
                // result for other printers goes through SendAfterRegistrationTask on a separate
                // thread, and its ResultForwarder delivers the result instead of this method.
                if (this.printer instanceof PrinterDeviceInfo) {
                    if (result != null) {
                        AnalyticsLogger.logPrinterIvecRegistration("success", ((PrinterDeviceInfo) this.printer).device);
                    } else {
                        AnalyticsLogger.logPrinterIvecRegistration("failure", ((PrinterDeviceInfo) this.printer).device);
                    }
                    notifyResult(resultCode, result);

                } else if (result != null) {
                    context = MyApplication.getAppContext();
                    AgreementSettings settings = new AgreementSettings(context);
                    ResultForwarder callback = new ResultForwarder(this, resultCode, result);
                    Object lock = new Object();
                    SendAfterRegistrationTask task = new SendAfterRegistrationTask(result, settings, callback);

                    synchronized (lock) {
                        Object signal = new TaskThread(task);
                        ((Thread) signal).start();
                    }
                } else {
                    notifyResult(resultCode, result);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                notifyResult(1, null);
            } finally {
                // Releases the binding tagged bind-network-fetch: cellular for connection type 2,
                // Wi-Fi for every other case.
                if (connectionType == 2) {
                    context = NetworkHelper.appContext;
                    NetworkHelper.INSTANCE.releaseCellular("bind-network-fetch");
                } else {
                    context = NetworkHelper.appContext;
                    NetworkHelper.INSTANCE.releaseWifi("bind-network-fetch");
                }

            }

            return result;
        }
    }

    /**
     * A call made while a fetch is running is ignored, so its callback receives nothing.
     */
    public final void fetchAsync(Printer printer, boolean useCache, FetchCallback callback) {
        if (!isRunning()) {
            FetchCallable fetchCallable = new FetchCallable(printer, callback, useCache);
            start2(fetchCallable);
        }
    }
}
