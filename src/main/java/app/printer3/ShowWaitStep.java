/*
 * Main-thread step that call posts for the cancel, stop and Wi-Fi settings outcomes; it calls
 * onDialogAction, the same call notifyResult posts last.
 */
package app.printer3;

public final class ShowWaitStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public ShowWaitStep(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogAction();
    }
}
