package app.printer3;

/**
 * Shows the guide step before Wi-Fi settings open; its dismissal answers the worker.
 */
public final class SettingsGuideStep implements Runnable {
    public final NetworkRestoreUseCase.RestoreWorker worker;
    public final String previousName;
    public final int guideId;
    public SettingsGuideStep(NetworkRestoreUseCase.RestoreWorker worker, String previousName, int guideId) {
        this.worker = worker;
        this.previousName = previousName;
        this.guideId = guideId;
    }

    @Override
    public final void run() {
        worker.view.listener.setDialogTitle(previousName);
    }
}
