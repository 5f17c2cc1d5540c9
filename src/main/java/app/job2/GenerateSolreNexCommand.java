package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with GENERATE_SOLRENEX; the job may be null.
 */
public final class GenerateSolreNexCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public GenerateSolreNexCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.GENERATE_SOLRENEX;
        this.job = job;
    }
}
