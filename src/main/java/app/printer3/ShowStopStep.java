/*
 * Main-thread step that call posts for the retry outcome; it calls hideDialogItems and neither
 * waits for nor releases the worker.
 */
package app.printer3;

public final class ShowStopStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public ShowStopStep(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.hideDialogItems();
    }
}
