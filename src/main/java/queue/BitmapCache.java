package queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * One operation queue of the operation manager: its executor, its thread limit and the last
 * operation submitted to it.
 */
public final class BitmapCache {

    /** Unit of the wait for the executor to end. */
    public static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    /** Runs the queued operations; created on the first operation. */
    public ExecutorService executor;
    /** Threads the executor may run at once. */
    public int maxConcurrentCount = 1;
    /** Future of the last submitted operation. */
    public Future<?> future;

    /**
     * Stops the queue: waiting operations are dropped and running ones are interrupted, which
     * they see as cancellation.
     */
    public void cancel() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
