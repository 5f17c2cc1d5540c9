/*
 * Runs a one-shot background wait around Wi-Fi setup. startWait ignores calls while a previous
 * wait is still running; otherwise it gives start2 a SetupWaitCallable that carries the listener.
 * The callable calls onWaitFinished first, then polls the SSID and calls onWaitStarted at the end.
 */
package app.tasks3;

import app.net.NetworkUtils;
import app.webarchive.BackgroundTaskRunner;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;

public final class SetupWaitTask extends BackgroundTaskRunner {
    public final synchronized void startWait(SetupWaitListener listener) {
        if (this.isRunning()) {
            return;
        }
        SetupWaitCallable callable = new SetupWaitCallable();
        callable.listener = listener;
        this.start2(callable);
    }

    public static final class SetupWaitCallable implements Callable {
        public SetupWaitListener listener;

        @Override
        public final Object call() {
            SetupWaitListener localListener = this.listener;
            localListener.onWaitFinished();
            int ii = 0;
            // Polls once a second, up to ten times (about 10 s), until the SSID is non-null and
            // isPrinterSsid rejects it.
            do {
                String ssid = NetworkUtils.getWifiSsid(MyApplication.getAppContext());
                // The SSID is read before the sleep, so even a match on the first read returns
                // only after one second.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // On interruption, onWaitStarted is never called.
                    Thread.currentThread().interrupt();
                    return null;
                }
                if (ssid == null || SetupUtil.isPrinterSsid(ssid)) {
                    ++ii;
                    continue;
                }
                break;
            } while (ii < 10);
            localListener.onWaitStarted();
            return null;
        }
    }

    public interface SetupWaitListener {
        void onWaitStarted();
        void onWaitFinished();
    }
}
