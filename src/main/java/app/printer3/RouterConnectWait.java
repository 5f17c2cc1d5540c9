/*
 * Main-thread step posted before the environment is read; it calls onDialogShow, then counts down
 * the worker's latch to release it.
 */
package app.printer3;

public final class RouterConnectWait implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public RouterConnectWait(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogShow();
        worker.latch.countDown();
    }
}
