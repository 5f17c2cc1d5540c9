/*
 * An ActionRequest with a caller-chosen request code and mutable filter and jobs fields.
 */
package app.job2;

import arc.network.ActionRequest;

import app.print.model2.JobType;
import app.print.model2.PrintJob;

public final class JobBatchCommand extends ActionRequest {
    public JobType filter;
    public PrintJob[] jobs;

    public JobBatchCommand(int requestCode) {
        super(requestCode);
    }
}
