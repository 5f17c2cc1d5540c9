/*
 * Polls job status on background threads and passes changes to a LantedorDocument. Each
 * StatusPoller submits a status request through JobData.fenvoriaToken, then waits until both a
 * one-second timer on the main looper and the next response or error reopen its gates. onSuccess
 * finds the poller by job label: silent responses reopen polling and are forwarded only when the
 * state differs, other responses stop the poller and are always forwarded. stopPolling stops a
 * poller and drops it from the map.
 */
package app.job;

import android.os.Handler;
import android.os.Looper;

import app.concurrent.EnumMapConstructor;
import app.job2.JobResultHolderI;
import app.lantedor.LantedorDocument;
import app.mobilelogin.LoginStateListener;
import app.print.model2.PrintJob;
import app.state.CaptureState;
import app.state.JobAction;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import job.command.JobCommand;
import job.command.SingleJobCommand;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class JobStatusListener implements LoginStateListener {

    public final JobData printJob;
    public final LantedorDocument listener;
    /**
     * Maps a PrintJob label to its StatusPoller.
     */
    public final HashMap pollers;

    public JobStatusListener(JobData data, LantedorDocument listener) {
        this.printJob = data;
        this.listener = listener;
        this.pollers = new HashMap();
    }

    @Override
    public void onSuccess(JobCommand response) {
        // A response whose label has no poller is ignored, including one arriving after
        // stopPolling removed it.
        StatusPoller poller = (StatusPoller) this.pollers.get(((SingleJobCommand) response).job.label);

        if (poller != null) {
            boolean isSilent = response.silent;

            // Because jobState starts as all nulls, the first silent response with any non-null
            // state field is forwarded.
            if (isSilent) {
                poller.pollEnabled.set(true);
                CaptureState currentState = ((SingleJobCommand) response).job.device;

                //Forward to controller only if the status has actually been changed according to the updated information
                if (!Objects.equals(poller.jobState.executionState, currentState.executionState)
                        || !Objects.equals(poller.jobState.originalState, currentState.originalState)
                        || !Objects.equals(poller.jobState.accessState, currentState.accessState)) {
                    
                    this.listener.onSuccess(response);
                }
                
                //The current state must always be updated
                poller.jobState = currentState;
            } else {
                // A non-silent response ends the poller's loop but leaves it in pollers until
                // stopPolling removes it.
                poller.stopped.set(true);
                this.listener.onSuccess(response);
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        //Errors are not forwarded; polling is re-enabled so the next request can be sent
        synchronized (this) {
            for (Object poller : this.pollers.values()) {
                ((StatusPoller) poller).pollEnabled.set(true);
            }
        }
    }

    /**
     * Holds the same lock as onError; the thread sees stopped within about one 500 ms sleep and
     * exits.
     */
    public final synchronized void stopPolling(PrintJob job) {
        StatusPoller evaluator = (StatusPoller) this.pollers.get(job.label);
        if (evaluator != null) {
            evaluator.stopped.set(true);

            this.pollers.remove(job.label);
        }
    }

    //Repeatedly check the status and synchronize with the controller
    public final class StatusPoller extends Thread {

        public final PrintJob job;
        public final AtomicBoolean stopped = new AtomicBoolean(false);
        /**
         * Cleared on each send and set again on the main thread 1000 ms later.
         */
        public final AtomicBoolean readyToPoll = new AtomicBoolean(true);
        /**
         * Cleared when a request is sent and set again by the next silent response or error. At most one
         * request is outstanding, and requests are at least one second apart.
         */
        public final AtomicBoolean pollEnabled = new AtomicBoolean(true);

        /**
         * The last state seen in a silent response, compared field by field in onSuccess.
         */
        public CaptureState jobState;

        public StatusPoller(PrintJob job) {
            this.job = job;
            this.jobState = new CaptureState(null, null, null);
        }

        @Override
        public void run() {
            super.run();

            // One holder is reused for every request; it carries the GET_SOLRENEX_STATUS action
            // and this poller's job.
            final JobResultHolderI holder = new JobResultHolderI(3);
            holder.action = JobAction.GET_SOLRENEX_STATUS;
            holder.result = this.job;

            // The readiness reset runs on the main looper, so a busy main thread delays the next
            // request.
            Handler handler = new Handler(Looper.getMainLooper());

            while (!this.stopped.get()) {
                try {
                    if (readyToPoll.get() && pollEnabled.get()) {
                        CNMLACmnLog.outObjectInfo(3, this, "gosleep", "yamada 500ms waited");

                        readyToPoll.set(false);
                        pollEnabled.set(false);

                        //Request the lantedor status
                        JobData data = printJob;
                        try {
                            // fenvoriaToken is a ReinsStatusOperation, the handler type to which
                            // JobOperationRunner hands a JobResultHolderI's job.
                            EnumMapConstructor.getInstance().submitTask(data.fenvoriaToken, holder);
                        } catch (Exception e) {
                            CNMLACmnLog.outObjectError(data, "getSolrenexStatus", e.getMessage());
                            throw e;
                        }
                        handler.postDelayed(() -> readyToPoll.set(true), 1000);

                    } else {
                        // Gates are checked every 500 ms, so with prompt responses a request
                        // follows the previous one after 1000 to about 1500 ms.
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep or a rethrown submit error, ends
                    // the loop; the poller stays in pollers.
                    this.stopped.set(true);
                }
            }
        }
    }
}
