/*
 * Main-thread step posted after re-setup is chosen at the environment-change prompt; it calls
 * setDialogProgress(0) and counts down the worker's latch.
 */
package app.printer3;

public final class CablelessRetryStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public CablelessRetryStep(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.setDialogProgress(0);
        worker.latch.countDown();
    }
}
