/*
 * Main-thread step that passes the printer's previous network name and the current SSID to
 * setDialogPair. It leaves the latch alone because the worker waits for the user's choice in
 * awaitResponse.
 */
package app.printer3;

public final class ChangeEnvironmentStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public final String apparatusName;
    public final String ssid;
    public ChangeEnvironmentStep(NetworkRestoreUseCase.RestoreWorker worker, String apparatusName, String ssid) {
        this.worker = worker;
        this.apparatusName = apparatusName;
        this.ssid = ssid;
    }

    @Override
    public final void run() {
        worker.view.listener.setDialogPair(apparatusName, ssid);
    }
}
