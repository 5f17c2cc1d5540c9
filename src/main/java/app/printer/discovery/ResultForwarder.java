/*
 * Turns the outcome of SendAfterRegistrationTask into the fetch result: every callback ends by
 * calling notifyResult with the stored code and printer. When the fetch has a callback, a
 * rejection first posts a ResultNotifier and an agreement first posts an ActionRunnable to the
 * main looper, so those run before the result is delivered.
 */
package app.printer.discovery;

import android.os.Handler;
import android.os.Looper;

import app.agreement.AgreementCallback;
import app.device.settings.ActionRunnable;
import printer.Printer;

public final class ResultForwarder implements AgreementCallback {

    public final PrinterFetcher.FetchCallable task;
    public final int code;
    public final Printer printer;


    public ResultForwarder(PrinterFetcher.FetchCallable task, int resultCode, Printer printer) {
        this.task = task;
        this.code = resultCode;
        this.printer = printer;
    }

    @Override
    public void onCancelled() {
        task.notifyResult(code, printer);
    }

    @Override
    public void onRejected() {
        int resultCode = this.code;
        if (this.task.callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ResultNotifier notifier = new ResultNotifier(task, 0);
            handler.post(notifier);

        }
        task.notifyResult(resultCode, this.printer);
    }

    @Override
    public void onAgreed() {
        final int resultCode = this.code;

        PrinterFetcher.FetchCallback callback = task.callback;
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ActionRunnable runner = new ActionRunnable(task, 2);
            handler.post(runner);
        }
        task.notifyResult(resultCode, this.printer);
    }

    @Override
    public void onSuccess() {
        task.notifyResult(code, printer);
    }
}
