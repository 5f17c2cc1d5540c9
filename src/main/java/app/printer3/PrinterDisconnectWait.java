/*
 * Main-thread step posted after a search or SSID poll; it calls onDialogPositive, then counts down
 * the worker's latch so the waiting worker continues.
 */
package app.printer3;

public final class PrinterDisconnectWait implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public PrinterDisconnectWait(NetworkRestoreUseCase.RestoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.view.listener.onDialogPositive();
        worker.latch.countDown();
    }
}
