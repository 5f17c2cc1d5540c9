/*
 * Main-thread step that calls setDialogProgress(0) and then counts down the worker's latch,
 * releasing the worker that is blocked after it started cableless re-setup from the guide.
 */
package app.printer3;

public final class CablelessReconnect implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public CablelessReconnect(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.setDialogProgress(0);
        worker.latch.countDown();
    }
}
