package fa;

import app.webarchive.ConfigUpdateThread;
import app.webarchive.PrintCallback;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Sends a PLI agreement value to the printer on a ConfigUpdateThread. The callback gets 0 on
 * success, 1 when cancelled and -1 when the printer could not be set.
 */
public class AgreementSender {

    /** Told the send result on the sending thread. */
    public interface AgreementCallback {
        void onSendResult(int resultCode);
    }

    private ConfigUpdateThread thread;

    public final void send(final int agreement, final PrinterDevice printer, final AgreementCallback callback) {
        thread = new ConfigUpdateThread(printer, 0, agreement, 0, false, false, new PrintCallback() {
            @Override
            public void onSuccess() {
                callback.onSendResult(0);
            }

            @Override
            public void onCancel() {
                callback.onSendResult(1);
            }

            @Override
            public void onFailure() {
                callback.onSendResult(-1);
            }
        });
        thread.start();
    }

    public final void cancel() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
