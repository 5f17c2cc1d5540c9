package app.webarchive;

import java.util.concurrent.Callable;

public abstract class CancelableTask implements Callable<Void> {
    public boolean ready;

    /**
     * Clears the flag and wakes all waiting threads.
     */
    public final synchronized void release() {
        // The flag is cleared before notifyAll, so threads that wake up see ready as false.
        ready = false;
        notifyAll();
    }
}
