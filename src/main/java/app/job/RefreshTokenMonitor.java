/*
 * Runs one background thread per device address that repeatedly submits a token-refresh job and
 * passes the answers to a FenvoriaJobStatusCallback. A thread sends only when two flags are both
 * set. The first is ready, which a main-looper Handler sets again 30 seconds after each send. The
 * second is requested, which onSuccess or onError sets again when the previous request is
 * answered. A non-silent answer stops the thread found by the job's deviceAddress and is
 * forwarded; silent answers are forwarded only when their result changes. endMonitor stops a
 * thread and removes it from monitors.
 */
package app.job;

import app.concurrent.EnumMapConstructor;
import job.SylphDeleteResult;
import app.mobilelogin.LoginCallbackMarker;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.fenvoria.status.FenvoriaJobStatusCallback;
import app.state.JobAction;
import result.JobResult;
import job.command.SingleJobCommand;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class RefreshTokenMonitor implements LoginCallbackMarker {
    public final JobData service;
    public final FenvoriaJobStatusCallback listener;
    /**
     * Threads keyed by PrintJob.deviceAddress; onSuccess and endMonitor both look a thread up by
     * the address of the job they receive, so there is at most one entry per address.
     */
    public final HashMap<String, RefreshTokenThread> monitors;

    public final class RefreshTokenThread extends Thread {
        /**
         * Checked at the top of each loop pass, so a thread exits only after its current pass; set
         * by a non-silent answer, by endMonitor, or by any exception inside the loop.
         */
        public final AtomicBoolean stopped = new AtomicBoolean(false);
        // set again once the cooldown period has passed
        public final AtomicBoolean ready = new AtomicBoolean(true);
        // set again once the previous request has answered or failed
        public final AtomicBoolean requested = new AtomicBoolean(true);
        /**
         * Result of the last silent answer, seeded with JobResult(false) so that onSuccess has a
         * value to compare the first answer against.
         */
        public JobResult lastValue;
        public final PrintJob request;

        public RefreshTokenThread(PrintJob request) {
            this.request = request;
            this.lastValue = new JobResult(false);
        }

        @Override
        public void run() {
            super.run();
            // One holder per thread, resubmitted on every pass, so each request carries the same
            // job and the REFRESH_FENVORIA_TOKEN action.
            SylphDeleteResult holder = new SylphDeleteResult(1 | 2);
            holder.job = request;
            holder.action = JobAction.REFRESH_FENVORIA_TOKEN;
            // Bound to the main looper, so the cooldown runnable below runs on the main thread,
            // not on this one.
            final Handler handler = new Handler(Looper.getMainLooper());
            while (!stopped.get()) {
                try {
                    // Polls every 500 ms until the cooldown has passed and the previous request
                    // has been answered; both flags start true, so the first pass sends at once.
                    if (!ready.get()) {
                        Thread.sleep(500);
                        continue;
                    }
                    if (!requested.get()) {
                        Thread.sleep(500);
                        continue;
                    }
                    // Both flags are cleared before sending, so the next send waits for both the
                    // 30 s cooldown and an onSuccess or onError call, whichever comes later.
                    ready.set(false);
                    requested.set(false);
                    // A finished or canceled job ends the thread without sending; its entry stays
                    // in monitors until endMonitor removes it.
                    if (request.jobState.equals(JobProcessState.FINISHED_PERFORM_FENVORIA) || request.jobState.equals(JobProcessState.CANCELED_FENVORIA)) {
                        return;
                    }
                    try {
                        EnumMapConstructor.getInstance().submitJob(service.reinsPages, holder);
                    } catch (Exception e) {
                        CNMLACmnLog.outObjectError(service, "refreshFenvoriaToken", e.getMessage());
                        // Rethrown so the outer catch sets stopped and the loop ends; an
                        // InterruptedException from either sleep ends it the same way.
                        throw e;
                    }
                    
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /* 30 seconds cooldown period */
                            RefreshTokenThread.this.ready.set(true);
                        }
                    }, 30000);
                } catch (Exception e) {
                    stopped.set(true);
                }
            }
        }
    }

    public RefreshTokenMonitor(JobData linker, FenvoriaJobStatusCallback callback) {
        service = linker;
        listener = callback;
        monitors = new HashMap<>();
    }

    @Override
    public synchronized void onError(int reason, String message) {
        // The error carries no job, so every registered thread is re-armed; each one still waits
        // out its own cooldown before sending again.
        for (RefreshTokenThread monitor : monitors.values()) {
            monitor.requested.set(true);
        }
    }

    @Override
    public void onSuccess(SingleJobCommand command) {
        // Answers for an address with no registered thread are dropped.
        RefreshTokenThread monitor = monitors.get(command.job.deviceAddress);
        if (monitor != null) {
            if (!command.silent) {
                // A non-silent answer is final: the thread stops and the answer is always
                // forwarded, whatever lastValue holds.
                monitor.stopped.set(true);
                listener.onSuccess(command);
            }
            else {
                // A silent answer re-arms the next request. It is forwarded only if its result
                // differs from the previous one. The first result equal to JobResult(false) is
                // therefore not reported, and a null result is compared without throwing.
                monitor.requested.set(true);
                JobResult currentValue = command.job.result;
                if (!Objects.equals(monitor.lastValue, currentValue)) {
                    listener.onSuccess(command);
                }
                monitor.lastValue = currentValue;
            }
        }
    }

    public synchronized void endMonitor(PrintJob request) {
        CNMLACmnLog.outObjectInfo(3, this, "endFenvoriaRefreshTokenMonitor", "RefreshTokenMonitor end");
        // Does nothing when no thread is registered for the address. The thread is not
        // interrupted: it notices stopped only after its current 500 ms sleep or send.
        RefreshTokenThread statusThread = monitors.get(request.deviceAddress);
        if (statusThread != null) {
            statusThread.stopped.set(true);
            monitors.remove(request.deviceAddress);
        }
    }


}
