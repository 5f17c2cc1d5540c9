/*
 * Main-thread step that asks for a router restart through onDialogNegative. The worker waits for
 * the answer in awaitResponse, so this step does not count down the latch.
 */
package app.printer3;

public final class RestartRouterStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public RestartRouterStep(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogNegative();
    }
}
