package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with CANCEL_FENVORIA_JOB; the job may be null.
 */
public final class CancelFenvoriaJobCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public CancelFenvoriaJobCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.CANCEL_FENVORIA_JOB;
        this.job = job;
    }
}
