/*
 * Adapts an Android Handler to the RxJava Scheduler API, so direct tasks and worker tasks run on
 * the handler's looper thread after a delay. Every task is wrapped in HandlerRunnable, which is
 * also its Disposable and sends exceptions to RxJavaPlugins. Workers mark their messages with
 * themselves, so one dispose call drops all of a worker's pending messages.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    // Creates a worker that posts its tasks to the handler.
    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }

    // Posts the task to the handler after the given delay.
    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        HandlerRunnable handlerRunnable = new HandlerRunnable(handler, run);
        // toMillis converts the delay, so 2 SECONDS becomes 2000 ms. Disposing the returned
        // runnable removes it from the queue if it has not run yet.
        handler.postDelayed(handlerRunnable, unit.toMillis(delay));
        return handlerRunnable;
    }

    public static final class HandlerRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable runnable;
        /**
         * Volatile so that a dispose on one thread is seen by isDisposed on another.
         */
        public volatile boolean disposed;

        public HandlerRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            // removeCallbacks only drops a run that is still queued; a task that is already
            // running finishes.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            // Errors from the task go to RxJavaPlugins.onError instead of propagating into the handler's
            // looper.
            try {
                runnable.run();
            } catch (Throwable error) {
                RxJavaPlugins.onError(error);
            }
        }
    }

    public static final class HandlerWorker extends Scheduler.Worker {
        /**
         * Volatile so that schedule sees a dispose from another thread, both before and after it
         * posts.
         */
        public volatile boolean disposed;
        public final Handler handler;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        // Schedules the task after the given delay; messages carry this worker as token so dispose can drop them.
        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            if (disposed) {
                // After dispose nothing is queued, and EmptyDisposable.INSTANCE is returned.
                return EmptyDisposable.INSTANCE;
            }
            HandlerRunnable handlerRunnable = new HandlerRunnable(handler, run);
            Message message = Message.obtain(handler, handlerRunnable);
            // Tagging the message with this worker lets removeCallbacksAndMessages(this) in
            // dispose find it.
            message.obj = this;
            handler.sendMessageDelayed(message, unit.toMillis(delay));
            // The second check covers a dispose that ran between the first check and the send. In
            // that case the runnable just queued is removed and an empty disposable is returned.
            if (!disposed) return handlerRunnable;
            handler.removeCallbacks(handlerRunnable);
            return EmptyDisposable.INSTANCE;
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
