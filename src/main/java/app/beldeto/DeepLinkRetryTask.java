/*
 * Runnable whose behaviour is picked by kind, which is fixed at construction. Kind 0 dismisses a
 * fragment's progress dialog; kind 1 runs one retry of fetching a deferred deep link through a
 * JsResultCallback. The no-argument constructor leaves target null, so the caller must assign
 * target before run, and the cast in run assumes target matches the kind.
 */
package app.beldeto;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import app.measurement.AppContext;
import app.measurement.DelayedTask;
import app.measurement.JsResultCallback;

public final class DeepLinkRetryTask implements Runnable {

    public final int kind;

    /**
     * Holds a WebDavServerFragment for kind 0 and a JsResultCallback for kind 1.
     */
    public Object target;

    public DeepLinkRetryTask() {
        this.kind = 1;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Each null check returns quietly, so a missing dialog fragment, or a dialog not
                // yet created, makes this run a no-op.
                DialogFragment dialogFragment = ((WebDavServerFragment) this.target).progressDialogFragment;
                if (dialogFragment != null) {
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
            default:
                JsResultCallback jsResultCallback = (JsResultCallback) this.target;
                jsResultCallback.checkOnWorkerThread();
                if (jsResultCallback.storage().deepLinkRetrieved.get()) {
                    jsResultCallback.logger().verbose.log("Deferred Deep Link already retrieved. Not fetching again.");
                    return;
                }
                // The counter is bumped before the limit test, so each run counts as an attempt
                // even when it gives up. Example: a stored 5 becomes 6, 5 >= 5 holds, and
                // retrieval is marked done for good; stored values 0 through 4 each schedule a
                // fetch, giving five tries.
                long attempts = jsResultCallback.storage().deepLinkAttempts.get();
                jsResultCallback.storage().deepLinkAttempts.set(1L + attempts);
                if (attempts >= 5L) {
                    jsResultCallback.logger().error.log("Permanently failed to retrieve Deferred Deep Link. Reached maximum retries.");
                    jsResultCallback.storage().deepLinkRetrieved.set(true);
                    return;
                } else {
                    // The delayed task is created once on first use and then reused on later
                    // retries; it is always scheduled with no delay.
                    if (jsResultCallback.deepLinkTask == null) {
                        jsResultCallback.deepLinkTask = new DelayedTask(0, jsResultCallback, (AppContext) jsResultCallback.host);
                    }
                    jsResultCallback.deepLinkTask.schedule(0L);
                    return;
                }
        }
    }

    public DeepLinkRetryTask(WebDavServerFragment webDavServerFragment) {
        this.kind = 0;
        this.target = webDavServerFragment;
    }
}
