/*
 * Presenter that, when a view is attached, casts it to PermissionResultView and starts a
 * StatusPoller.PollTask for the current printer on the questionnaire runner. It cancels that
 * runner on stop. Both printer and questionnaire must be set before attachView.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import base.PresenterBase;
import base.TaskContext;
import app.printer2.StatusPoller;
import app.view.PermissionResultView;
import app.webarchive.BackgroundTaskRunner;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterPresenter extends PresenterBase {

    public PermissionResultView view;
    public PrinterDevice printer;
    public StatusPoller questionnaire;

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        // A view of any other type throws ClassCastException here.
        view = (PermissionResultView) viewController;

        // Start polling the printer status.
        BackgroundTaskRunner runner = questionnaire;
        PrinterDevice target = printer;
        // start2 runs while holding the runner's monitor, so it cannot interleave with other code
        // synchronized on the same runner.
        synchronized (runner) {
            runner.start2(new StatusPoller.PollTask(this, target));
        }
    }

    @Override
    public void onStop() {
        questionnaire.cancel();
    }
}
