/*
 * Timer task that interrupts a chosen thread, then cancels the owning timer so the timer's own
 * thread ends; PrinterLocator uses it for its 90-second deadline.
 */
package app.printer2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Interrupts the given thread and cancels the timer.
 */
public final class TimeoutTask extends TimerTask {
    public final Thread thread;
    public final Timer timer;

    public TimeoutTask(Thread thread, Timer timer) {
        this.thread = thread;
        this.timer = timer;
    }

    @Override
    public final void run() {
        thread.interrupt();
        timer.cancel();
    }
}
