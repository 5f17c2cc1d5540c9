/*
 * An RxJava scheduler that runs its work on a single-thread scheduled pool created in the
 * constructor. Workers share that executor and tie their ScheduledRunnables to a per-worker
 * CompositeDisposable, so disposing a worker disposes that composite. Direct and periodic
 * scheduling submit straight to the executor. A rejected submission goes to RxJavaPlugins.onError
 * and the caller gets EmptyDisposable.
 */
package scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleScheduler extends Scheduler {

    public static final ScheduledExecutorService SHUTDOWN_EXECUTOR;

    public static final RxThreadFactory THREAD_FACTORY;

    static {
        SHUTDOWN_EXECUTOR = Executors.newScheduledThreadPool(0);
        SHUTDOWN_EXECUTOR.shutdown();
        // Thread priority comes from the rx2.single-priority system property, defaulting to
        // Thread.NORM_PRIORITY and clamped to 1..10; for example 15 becomes 10 and 0 becomes 1.
        THREAD_FACTORY = new RxThreadFactory("RxSingleScheduler",
                Math.max(1, Math.min(10, Integer.getInteger("rx2.single-priority", Thread.NORM_PRIORITY).intValue())), true);
    }

    /**
     * Read on each scheduling call; createWorker captures whatever executor is current when the
     * worker is created.
     */
    public final AtomicReference<ScheduledExecutorService> executor = new AtomicReference<>();

    @Override
    public final Scheduler.Worker createWorker() {
        return new SingleWorker(this.executor.get());
    }

    public SingleScheduler() {
        ScheduledExecutorService executor =
                Executors.newScheduledThreadPool(1, THREAD_FACTORY);

        // When purging is enabled, the new pool is registered in SchedulerPoolFactory.POOLS with
        // itself as key.
        if (SchedulerPoolFactory.PURGE_ENABLED && executor instanceof ScheduledThreadPoolExecutor) {
            SchedulerPoolFactory.POOLS.put((ScheduledThreadPoolExecutor)executor, executor);
        }
        this.executor.lazySet(executor);
    }

    public static final class SingleWorker extends Scheduler.Worker {

        public final ScheduledExecutorService executor;

        public final CompositeDisposable tasks;

        public volatile boolean disposed;

        public SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public final Disposable schedule(Runnable task, long delay, TimeUnit unit) {
            // A disposed worker takes no new work and returns EmptyDisposable without touching the
            // executor.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            ScheduledRunnable sr = new ScheduledRunnable(task, tasks);
            tasks.a(sr);

            try {
                // A zero or negative delay submits at once; otherwise the task runs after delay in
                // unit. The Future is attached afterwards, so the returned ScheduledRunnable holds
                // it.
                Future<?> f = (delay <= 0L) ? executor.submit((Callable<Object>)sr) : executor.schedule((Callable<Object>)sr, delay, unit);
                sr.setFuture(f);

                return sr;
            } catch (RejectedExecutionException ex) {
                // A rejected submission disposes the whole worker, so every later schedule call on
                // it returns EmptyDisposable at once.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        @Override
        public final void dispose() {
            // The flag makes dispose idempotent; the task composite is disposed only on the first
            // call.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }
    }

    @Override
    public final Disposable c(Runnable run, TimeUnit unit) {
        // Submits run for immediate execution and returns the wrapping task, which is given the
        // resulting Future.
        ScheduledDirectTask task = new ScheduledDirectTask(run);
        AtomicReference<ScheduledExecutorService> atomicReference = this.executor;
        try {
            Future<?> future = atomicReference.get().submit(task);
            task.setFuture(future);
            return task;
        } catch (RejectedExecutionException e) {
            RxJavaPlugins.onError(e);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public final Disposable d(r5.n_2.a_2 run, long initialDelay, long delayPeriod, TimeUnit unit) {
        EmptyDisposable emptyDisposable = EmptyDisposable.INSTANCE;
        AtomicReference<ScheduledExecutorService> atomicReference = this.executor;
        // A period of zero or less uses InstantPeriodicTask, which is given the executor itself; a
        // positive period uses scheduleAtFixedRate, e.g. initialDelay 0 and period 100 ms runs at
        // 0, 100, 200 ms.
        if (delayPeriod <= 0) {
            ScheduledExecutorService scheduledExecutorService = atomicReference.get();
            InstantPeriodicTask periodicTask = new InstantPeriodicTask(run, scheduledExecutorService);
            try {
                Future<?> future = initialDelay <= 0 ? scheduledExecutorService.submit(periodicTask) : scheduledExecutorService.schedule(periodicTask, initialDelay, unit);
                periodicTask.a(future);
                return periodicTask;
            } catch (RejectedExecutionException e) {
                RxJavaPlugins.onError(e);
                return emptyDisposable;
            }
        }
        ScheduledDirectPeriodicTask periodicRunnable = new ScheduledDirectPeriodicTask(run);
        try {
            Future<?> future2 = atomicReference.get().scheduleAtFixedRate(periodicRunnable, initialDelay, delayPeriod, unit);
            periodicRunnable.setFuture(future2);
            return periodicRunnable;
        } catch (RejectedExecutionException e2) {
            RxJavaPlugins.onError(e2);
            return emptyDisposable;
        }
    }
}
