package queue;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of an operation queue. An operation interrupted by cancellation ends its
 * thread quietly; any other uncaught exception goes to the default handler.
 */
public final class InterruptedExceptionHandler implements ThreadFactory, Thread.UncaughtExceptionHandler {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setUncaughtExceptionHandler(this);
        return thread;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (e instanceof InterruptedException || e.getCause() instanceof InterruptedException) {
            return;
        }
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(thread, e);
        }
    }
}
