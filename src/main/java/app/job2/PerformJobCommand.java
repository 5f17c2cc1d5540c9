/*
 * Wraps an optional print job in a request with code 3 and the PERFORM_JOB action, both fixed at
 * construction.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class PerformJobCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public PerformJobCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.PERFORM_JOB;
        this.job = job;
    }
}
