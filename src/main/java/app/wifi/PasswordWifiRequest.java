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
         * The printer's password skip step is not in this tree: the step ends at once, with reason
         * 3 when the worker was cancelled and reason 0 otherwise, so the screen reports the failure.
         */
        @Override
        public Void call() {
            PrinterConnectParams cb = this.callback;
            if (cb == null || cb.task == null || cb.task.listener == null) {
                return null;
            }
            cb.task.listener.onFailed(cb.task.cancelled || Thread.currentThread().isInterrupted() ? 3 : 0);
            return null;
        }
    }
}
