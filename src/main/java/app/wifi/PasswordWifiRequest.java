package app.wifi;

import java.util.concurrent.Callable;

import app.webarchive.BackgroundTaskRunner;
import app.webarchive.PrinterConnectParams;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Runs the Wi-Fi password skip step for one printer on its own thread and reports to the
 * connect worker's listener.
 */
public final class PasswordWifiRequest extends BackgroundTaskRunner {
    public Params params;

    public static final class Params implements Callable<Void> {
        public IjCsPrinterExtension extension;
        public PrinterConnectParams callback;

        /**
         * Shows the progress of the skip type the printer supports; the worker's cancel flag ends
         * the step with reason 3, anything else with reason 0.
         */
        @Override
        public Void call() {
            PrinterConnectParams cb = this.callback;
            if (cb == null || cb.task == null || cb.task.listener == null) {
                return null;
            }
            cb.task.listener.onProgress(extension.getPasswordSkipWifiType());
            cb.task.listener.onFailed(cb.task.cancelled || Thread.currentThread().isInterrupted() ? 3 : 0);
            return null;
        }
    }
}
