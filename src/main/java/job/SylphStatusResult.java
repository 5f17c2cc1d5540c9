package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The SHOW_JOB_PIN request for one job, dispatched to the job-PIN handler.
 */
public final class SylphStatusResult extends ActionRequest {
    public PrintJob job;

    public SylphStatusResult(int requestCode) {
        super(requestCode);
    }
}
