package device.session;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a retry task once after a delay on a timer of its own, which is cancelled after the run so
 * that its thread ends.
 */
public final class OneShotTimer {

    private OneShotTimer() {
    }

    public static void schedule(final TimerTask task, final long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }
}
