/*
 * Holds one scheduler bound to the main looper, so work scheduled on it runs on the Android main
 * thread. The holder class creates it when Schedulers is first initialized, and getMainScheduler
 * returns that same instance on every call.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

public final class Schedulers {
    public static final HandlerScheduler SCHEDULER;

    static {
        try {
            // Reading MainHolder.MAIN here is what creates the Handler on the main looper.
            HandlerScheduler s = MainHolder.MAIN;
            if (s == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            SCHEDULER = s;
        } catch (Throwable e) {
            // Any failure here is passed to ThrowableUtils.wrapAsRuntime and its result is thrown
            // from the static initializer.
            throw app.exception.ThrowableUtils.wrapAsRuntime(e);
        }
    }

    public static HandlerScheduler getMainScheduler() {
        HandlerScheduler s = SCHEDULER;
        if (s == null) {
            throw new NullPointerException("scheduler == null");
        }
        return s;
    }

    public static final class MainHolder {
        public static final HandlerScheduler MAIN = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
