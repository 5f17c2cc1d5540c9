package app.printpreview2;

import java.util.TimerTask;

/**
 * Runs the next tracking query once the 10-second wait is over.
 */
public final class TrackingDoTask extends TimerTask {
    public final PrintController controller;

    public TrackingDoTask(PrintController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.stopTrackingDoTimer();
        controller.startTracking();
    }
}
