/*
 * Main-thread step posted after the connection type is resolved; it calls onDialogPositive and
 * counts down the worker's latch.
 */
package app.printer3;

public final class RouterDisconnectWait implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public RouterDisconnectWait(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogPositive();
        worker.latch.countDown();
    }
}
