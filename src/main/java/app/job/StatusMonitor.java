package app.job;

import app.concurrent.EnumMapConstructor;
import job.SylphCancelResult;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.mobilelogin.LoginStateListener;
import job.command.JobCommand;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.fenvoria.status.FenvoriaJobStatusCallback;
import app.state.JobAction;
import result.JobResult;
import job.command.GetFenvoriaStatusCommand;
import job.command.SingleJobCommand;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Polls job status for each device address. Each thread has at most one status request
 * outstanding, then waits for its answer in onSuccess and a 1 s cooldown before the next.
 */
public final class StatusMonitor implements LoginCallbackTagged, LoginStateListener {
    public final JobData service;
    public final FenvoriaJobStatusCallback listener;
    public final HashMap<String, StatusThread> monitors;

    public final class StatusThread extends Thread {
        public final AtomicBoolean stopped = new AtomicBoolean(false);
        // set again once the cooldown period has passed
        public final AtomicBoolean ready = new AtomicBoolean(true);
        // set again once the previous request has answered or failed
        public final AtomicBoolean requested = new AtomicBoolean(true);
        public JobResult lastValue;
        public final PrintJob request;

        public StatusThread(PrintJob request) {
            this.request = request;
            this.lastValue = new JobResult(false);
        }

        @Override
        public void run() {
            super.run();
            SylphCancelResult holder = new SylphCancelResult(1 | 2);
            holder.job = request;
            holder.action = JobAction.GET_FENVORIA_STATUS;
            final Handler handler = new Handler(Looper.getMainLooper());
            // A request is sent only when both flags are set, and each send clears both. Until the
            // timer and a silent answer set them again, the loop idles in 500 ms steps.
            while (!stopped.get()) {
                try {
                    if (!ready.get()) {
                        Thread.sleep(500);
                        continue;
                    }
                    if (!requested.get()) {
                        Thread.sleep(500);
                        continue;
                    }
                    CNMLACmnLog.outObjectInfo(3, this, "gosleep", "yamada 500ms waited");
                    ready.set(false);
                    requested.set(false);
                    // While the job is still running, the real status request is executed. Its
                    // answer arrives in onSuccess.
                    if (!request.jobState.equals(JobProcessState.FINISHED_PERFORM_FENVORIA) && !request.jobState.equals(JobProcessState.CANCELED_FENVORIA)) {
                        try {
                            EnumMapConstructor.getInstance().submitJob(service.reinsOptions, holder);
                        } catch (Exception e) {
                            CNMLACmnLog.outObjectError(service, "getFenvoriaStatus", e.getMessage());
                            // The rethrow reaches the outer catch, which stops polling, and no
                            // cooldown timer is posted.
                            throw e;
                        }
                    }
                    else {
                        // For a finished or canceled job, a silent command is passed straight to
                        // the listener without a request. requested is set again only by this
                        // class's onSuccess or onError, which this branch does not call. After this
                        // one report, the loop idles until stopped.
                        GetFenvoriaStatusCommand command = new GetFenvoriaStatusCommand(true, request, null);
                        listener.onSuccess(command);
                    }
                    // The timer runs on the main looper, so ready comes back only while the main
                    // thread is processing messages. 1000 ms gives at most one status request per
                    // second per thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /* 1 seconds cooldown period */
                            StatusThread.this.ready.set(true);
                        }
                    }, 1000);
                } catch (Exception e) {
                    // Any exception ends polling, including an interrupt during sleep.
                    stopped.set(true);
                }
            }
        }
    }

    public StatusMonitor(JobData linker, FenvoriaJobStatusCallback callback) {
        service = linker;
        listener = callback;
        monitors = new HashMap<>();
    }

    /** The login-listener form of onError(int, String), without a message. */
    @Override
    public void onError(int resultCode) {
        onError(resultCode, null);
    }

    /** The login-listener form of onSuccess: only single-job answers are handled. */
    @Override
    public void onSuccess(JobCommand command) {
        if (command instanceof SingleJobCommand) {
            onSuccess((SingleJobCommand) command);
        }
    }

    @Override
    public synchronized void onError(int reason, String message) {
        for (StatusThread monitor : monitors.values()) {
            monitor.requested.set(true);
        }
    }

    @Override
    public void onSuccess(SingleJobCommand command) {
        // Threads are keyed by device address. An answer for an address with no thread is ignored.
        StatusThread monitor = monitors.get(command.job.deviceAddress);
        if (monitor != null) {
            // A non-silent answer is final: it stops the thread and is always forwarded.
            if (!command.silent) {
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

    /**
     * Only sets the stop flag. The thread exits at its next loop check, up to 500 ms later or
     * after a running execute call returns. An unknown address does nothing.
     */
    public synchronized void endMonitor(PrintJob request) {
        CNMLACmnLog.outObjectInfo(3, this, "endFenvoriaStatusMonitor", "StatusMonitor end");
        StatusThread statusThread = monitors.get(request.deviceAddress);
        if (statusThread != null) {
            statusThread.stopped.set(true);
            monitors.remove(request.deviceAddress);
        }
    }

}
