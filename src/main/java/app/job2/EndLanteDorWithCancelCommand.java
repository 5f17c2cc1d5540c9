/*
 * Builds a request whose constructor fixes the request code and action on the ActionRequest base;
 * the job reference cannot be reassigned afterwards.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with END_LANTEDOR_WITH_CANCEL; the job may be null.
 */
public final class EndLanteDorWithCancelCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public EndLanteDorWithCancelCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.END_LANTEDOR_WITH_CANCEL;
        this.job = job;
    }
}
