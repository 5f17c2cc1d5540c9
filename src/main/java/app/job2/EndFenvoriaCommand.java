package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with END_FENVORIA; the job may be null.
 */
public final class EndFenvoriaCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public EndFenvoriaCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.END_FENVORIA;
        this.job = job;
    }
}
