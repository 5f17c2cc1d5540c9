/*
 * An RxJava scheduler that runs work on the calling thread. Direct scheduling runs the task at
 * once. Each worker keeps a priority queue ordered by due time and then by insertion number, and
 * drains it on whichever thread enqueues while no drain is active, so tasks scheduled from inside
 * a running task run after it rather than recursively. Delayed tasks are wrapped to sleep until
 * due, and disposal is checked before and after that sleep.
 */
package scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.RunnableDisposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrampolineScheduler extends Scheduler {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
        new TrampolineScheduler();
    }

    @Override
    public final Scheduler.Worker createWorker() {
        TrampolineWorker worker = new TrampolineWorker();
        return worker;
    }

    @Override
    public final Disposable c(Runnable run, TimeUnit unit) {
        try {
            // A zero sleep does not block, so run executes synchronously on the caller's thread,
            // and any InterruptedException is passed to RxJavaPlugins.
            unit.sleep(0L);
            run.run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public final Disposable scheduleDirect(Runnable run) {
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    public static final class SleepingRunnable implements Runnable {

        public final Runnable runnable;

        public final TrampolineWorker worker;

        public final long execTime;

        public SleepingRunnable(Runnable runnable, TrampolineWorker worker, long execTime) {
            this.runnable = runnable;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public final void run() {
            if (worker.disposed) {
                return;
            }

            // The wait is execTime minus now; e.g. due at 1000 ms with now at 940 ms sleeps 60 ms,
            // while a past due time runs at once.
            long millis = TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (execTime > millis) {
                try {
                    Thread.sleep(execTime - millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(e);
                    return;
                }
            }

            // Checked again because the worker may have been disposed during the sleep.
            if (!worker.disposed) {
                runnable.run();
            }
        }
    }

    public static final class TrampolineWorker extends Scheduler.Worker {

        public final PriorityBlockingQueue<TimedRunnable> queue;

        public final AtomicInteger wip;

        public volatile boolean disposed;

        public final AtomicInteger counter;

        public TrampolineWorker() {
            this.queue = new PriorityBlockingQueue<>();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }

        @Override
        public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // Due time in epoch milliseconds; e.g. a 2-second delay at now 5000 gives execTime
            // 7000.
            long execTime = TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        @Override
        public final void schedule(Runnable run) {
            // Undelayed tasks are queued at the current time without the SleepingRunnable wrapper,
            // so they never sleep.
            enqueue(run, TimeUnit.MILLISECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        public final Disposable enqueue(Runnable run, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            TimedRunnable timedRunnable = new TimedRunnable(run, execTime, counter.incrementAndGet());

            queue.add(timedRunnable);

            // Only the call that moves wip from 0 drains the queue; the others just enqueue and
            // return. missed counts enqueues made during the drain, so the loop exits only when
            // all have been consumed.
            if (wip.getAndIncrement() == 0) {
                int missed = 1;

                for (;;) {
                    // Disposal clears the queue and stops draining even if tasks remain.
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }
                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!polled.disposed) {
                        polled.runnable.run();
                    }
                }
            }

            // Only a call that did not drain gets a cancellable disposable; the draining call
            // returns EmptyDisposable once the queue is empty.
            return new RunnableDisposable(new AppendToQueueTask(timedRunnable));
        }

        @Override
        public final void dispose() {
            // Only sets the flag; queued tasks are dropped at the next drain step or skipped by
            // SleepingRunnable.
            disposed = true;
        }

        public final class AppendToQueueTask implements Runnable {

            public final TimedRunnable timedRunnable;

            public AppendToQueueTask(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public final void run() {
                // The disposed mark also stops a task that was already polled but whose turn in
                // the drain loop has not yet come.
                timedRunnable.disposed = true;
                queue.remove(timedRunnable);
            }
        }
    }

    public static final class TimedRunnable implements Comparable {

        public final Runnable runnable;

        public final long execTime;

        public final int count;

        public TimedRunnable(Runnable runnable, Long execTime, int count) {
            this.runnable = runnable;
            this.execTime = execTime;
            this.count = count;
        }

        @Override
        public final int compareTo(Object o) {
            TimedRunnable that = (TimedRunnable)o;

            // Orders by due time, then by counter so equal times run in enqueue order; e.g. two
            // tasks due at 7000 with counts 3 and 4 run count 3 first.
            int result = Long.compare(execTime, that.execTime);
            if (result == 0) {
                return Integer.compare(count, that.count);
            }
            return result;
        }

        public volatile boolean disposed;
    }
}
