package app.scheduler;

import android.os.Handler;
import android.os.Message;

import e5.r_2;

import java.util.concurrent.TimeUnit;

/**
 * Scheduler that runs every task on the given Handler's thread.
 */
public final class HandlerScheduler extends r_2 {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    // Creates a worker that posts its tasks to the handler.
    @Override
    public r_2.c_2 a() {
        return new HandlerWorker(handler);
    }

    // Posts the task to the handler without delay.
    @Override
    public g5.b_2 c(Runnable run, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        HandlerRunnable handlerRunnable = new HandlerRunnable(handler, run);
        // unit.toMillis(0) is always 0, so the unit is only null-checked and the task runs as soon
        // as the handler reaches it.
        handler.postDelayed(handlerRunnable, unit.toMillis(0));
        return handlerRunnable;
    }

    /**
     * Wraps a task so that disposing it removes it from the handler's queue.
     */
    public static final class HandlerRunnable implements Runnable, g5.b_2 {
        public final Handler handler;
        public final Runnable runnable;

        public HandlerRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Errors from the task go to y5.a_2.b instead of propagating into the handler's
            // looper.
            try {
                runnable.run();
            } catch (Throwable error) {
                y5.a_2.b(error);
            }
        }
    }

    public static final class HandlerWorker extends r_2.c_2 {
        /**
         * Volatile, so a dispose on another thread is seen here at once.
         */
        public volatile boolean disposed;
        public final Handler handler;

        public HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        // Schedules the task after the given delay; messages carry this worker as token so dispose can drop them.
        @Override
        public g5.b_2 a(Runnable run, long delay, TimeUnit unit) {
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            if (disposed) {
                // After dispose nothing is queued, and k5.c_2.INSTANCE is returned.
                return k5.c_2.INSTANCE;
            }
            HandlerRunnable handlerRunnable = new HandlerRunnable(handler, run);
            Message message = Message.obtain(handler, handlerRunnable);
            message.obj = this;
            handler.sendMessageDelayed(message, unit.toMillis(delay));
            // Checked again after posting: if dispose ran in between, its removal may have missed
            // this message, so it is removed here.
            if (!disposed) return handlerRunnable;
            handler.removeCallbacks(handlerRunnable);
            return k5.c_2.INSTANCE;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removes every pending message whose obj is this worker, which is every task it
            // queued.
            handler.removeCallbacksAndMessages(this);
        }
    }
}
