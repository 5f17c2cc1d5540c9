/*
 * Main-thread step posted around printer searches and the router-restart poll; it calls
 * onDialogShow, then counts down the worker's latch so the worker resumes.
 */
package app.printer3;

public final class PrinterConnectWait implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public PrinterConnectWait(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogShow();
        worker.latch.countDown();
    }
}
