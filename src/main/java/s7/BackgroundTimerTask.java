package s7;

import java.util.TimerTask;

/**
 * Marks the print job as timed out when the preview stayed in the background while it ran.
 */
public final class BackgroundTimerTask extends TimerTask {

    public final FileChooserFragment owner;

    public BackgroundTimerTask(FileChooserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.backgroundTimer = null;
        owner.backgroundTimeout = true;
    }
}
