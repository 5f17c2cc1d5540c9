package app.printpreview2;

import java.util.TimerTask;

/**
 * Gives up tracking when the printer has not been found again within 5 minutes.
 */
public final class TrackingCancelTask extends TimerTask {
    public final PrintController controller;

    public TrackingCancelTask(PrintController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.onTrackingFailed();
    }
}
