package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with END_LANTEDOR; the job may be null.
 */
public final class EndLanteDorCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public EndLanteDorCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.END_LANTEDOR;
        this.job = job;
    }
}
