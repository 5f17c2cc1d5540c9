package app.wifi;

import java.util.concurrent.Callable;

import app.webarchive.BackgroundTaskRunner;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Runs the pairing step for one printer on its own thread; the callback hears when it ends.
 */
public final class PairingRequest extends BackgroundTaskRunner {
    public Params params;

    public interface Callback {
        void onDone();
    }

    public static final class Params implements Callable<Void> {
        public IjCsPrinterExtension extension;
        public Callback callback;
        public boolean flag;
        public boolean cancelled;

        /**
         * The callback is told in every case, also when cancelled, so that a worker waiting on
         * it is released.
         */
        @Override
        public Void call() {
            if (callback != null) {
                callback.onDone();
            }
            return null;
        }
    }
}
