package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

/**
 * Request code 3 with PERFORM_FENVORIA_JOB; unlike the token request, it leaves the job's dirty flag
 * untouched.
 */
public final class PerformFenvoriaJobCommand extends ActionRequest {
    public final @Nullable PrintJob job;
    public final String text;

    public PerformFenvoriaJobCommand(String str, @Nullable PrintJob job) {
        super(3);
        action = JobAction.PERFORM_FENVORIA_JOB;
        this.job = job;
        text = str;
    }
}
