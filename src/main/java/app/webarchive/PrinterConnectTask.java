/*
 * Connects a selected printer on a background thread and reports each stage through a
 * PrinterConnectListener. The task owns one PrinterConnectRunnable, which the constructor fills in
 * and callers such as RemoteUiController start through the inherited start2. The runnable checks
 * Wi-Fi and the printer type and may block on a pairing request. It may then block again until
 * another thread supplies a resultCode and releases it, and it may finally start a password Wi-Fi
 * request. cancelAll cancels the outstanding requests before interrupting the thread.
 */
package app.webarchive;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

import app.net.NetworkUtils;
import app.wifi.PairingRequest;
import app.wifi.PasswordWifiRequest;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.registration.PrinterRegistrar;

public final class PrinterConnectTask extends BackgroundTaskRunner {
    public final PrinterConnectRunnable worker;

    public PrinterConnectTask(PrinterDevice device, Context context, PrinterConnectListener listener, @NonNull PrinterRegistrar serviceHelper) {
        this.worker = new PrinterConnectRunnable();
        this.worker.printer = device;
        this.worker.listener = listener;
        this.worker.context = context;
        this.worker.helper = serviceHelper;
    }

    /**
     * Calls release on the worker under this task's monitor, the same lock RemoteUiController
     * takes before it touches the worker.
     */
    public final synchronized void stopWorker() {
        CancelableTask cancelable = this.worker;
        if (cancelable != null) {
            cancelable.release();
        }
    }

    /**
     * Request cancellation runs first so that the pairing and password requests stop, then the
     * inherited cancel interrupts the thread; the result is false when no thread is recorded.
     */
    public final synchronized boolean cancelAll() {
        PrinterConnectRunnable runnable = this.worker;
        if (runnable != null) {
            runnable.cancelRequests();
        }
        return cancel();
    }

    public interface PrinterConnectListener {
        void onStart();
        void onSuccess();
        void onCleanup();
        void onStopped();
        void onFailed(int reason);
        void onConnected();
        void onCanceled();
        void onWaitingPassword();
        void onDisconnected();
        void onProgress(int progress);
        boolean hasPendingPassword(String value);
    }

    // Task for the async connection request
    public static final class PrinterConnectRunnable extends CancelableTask {
        public Context context;
        public PrinterRegistrar helper;
        public PrinterConnectListener listener;
        public PrinterDevice printer;
        public PasswordWifiRequest confirmRequest;
        public PairingRequest pairingRequest;
        public boolean pairingResult;
        public int resultCode;
        /**
         * Set by cancelRequests and checked after pairing, so the run reports failure code 3
         * instead of continuing.
         */
        public boolean cancelled;

        /**
         * Locks the pairing request and then its params before marking the params cancelled and
         * cancelling the request; waitForPairing also holds the request's lock while starting it.
         */
        public final void cancelRequests() {
            this.cancelled = true;
            PairingRequest pairingRequest = this.pairingRequest;
            if (pairingRequest != null) {
                synchronized (pairingRequest) {
                    PairingRequest.Params params = pairingRequest.params;
                    if (params != null) {
                        synchronized (params) {
                            params.cancelled = true;
                        }
                    }
                    pairingRequest.cancel();
                }
            }
            PasswordWifiRequest passwordWifiRequest = this.confirmRequest;
            if (passwordWifiRequest != null) {
                passwordWifiRequest.cancel();
            }
        }

        /**
         * Starts a pairing request and blocks the calling thread on a one-count latch until the
         * request's onDone callback counts it down or the thread is interrupted; the listener gets
         * onStopped before blocking and onStart after.
         */
        public final boolean waitForPairing(final IjCsPrinterExtension extension, boolean b) {
            this.pairingResult = false;
            final CountDownLatch lock = new CountDownLatch(1);
            final class SyncCallback extends Object
                    implements PairingRequest.Callback {
                public final void onDone() {
                    pairingResult = false;
                    lock.countDown();
                }
            }
            PairingRequest req = new PairingRequest();
            PairingRequest.Params pairingParams = new PairingRequest.Params();
            pairingParams.extension = extension;
            pairingParams.callback = new SyncCallback();
            pairingParams.flag = b;

            req.params = pairingParams;
            // Stored before the request starts so that a concurrent cancelRequests can reach and
            // cancel it.
            pairingRequest = req;
            synchronized (req) {
                req.start2(pairingParams);
            }
            this.listener.onStopped();
            try {
                lock.await();
            } catch (InterruptedException e) {
                pairingResult = false;
            }
            this.listener.onStart();
            return this.pairingResult;
        }

        public final Void call() {
            Process.setThreadPriority(10);
            if (this.printer == null) {
                throw new IllegalStateException("printer cannot be null");
            }
            if (!NetworkUtils.isWifiEnabled2(this.context)) {
                this.listener.onDisconnected();
                return null;
            }
            PrinterDevice printerInf = this.printer;
            if (!(printerInf instanceof IjCsPrinterExtension)) {
                this.listener.onFailed(0);
                return null;
            }
            IjCsPrinterExtension extension = (IjCsPrinterExtension) printerInf;
            // Pairing is attempted only when the printer has a pairing key; a true result ends the
            // run without further callbacks.
            if (extension.getPairingKey() != null) {
                if (waitForPairing(extension, true)) {
                    return null;
                }
                if (this.cancelled) {
                    this.listener.onFailed(3);
                    return null;
                }
            }
            if (extension.getPasswordSkipWifiSupport()) {
                // resultCode is reset before waiting so that a value from an earlier run is not
                // reused; RemoteUiController.updateProgress writes the new value and then calls
                // release.
                this.resultCode = 0;
                this.listener.onWaitingPassword();
                try {
                    synchronized (this) {
                        this.ready = true;
                        // Loops until ready becomes false, so a wakeup that leaves ready set keeps
                        // the thread waiting; an interrupt from cancelAll ends the wait with
                        // onCleanup and failure code 3.
                        while (this.ready) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    this.listener.onCleanup();
                    this.listener.onFailed(3);
                    return null;
                }
                int resultCode = this.resultCode;
                // Result code 3 reports failure 3, code 2 starts the password Wi-Fi request, and
                // any other value falls through to failure code 0.
                if (resultCode == 3) {
                    this.listener.onFailed(3);
                    return null;
                }
                if (resultCode == 2) {
                    this.confirmRequest = new PasswordWifiRequest();
                    PrinterConnectParams params = new PrinterConnectParams(this, extension);
                    PasswordWifiRequest wifiRequest = this.confirmRequest;
                    synchronized (wifiRequest) {
                        // If the new request is already running, the run ends without any listener
                        // callback.
                        if (wifiRequest.isRunning()) {
                            return null;
                        }
                        PasswordWifiRequest.Params requestParams = new PasswordWifiRequest.Params();
                        requestParams.extension = extension;
                        requestParams.callback = params;
                        wifiRequest.params = requestParams;
                        wifiRequest.start2(requestParams);
                        return null;
                    }
                }
            }
            this.listener.onFailed(0);
            return null;
        }
    }
}
