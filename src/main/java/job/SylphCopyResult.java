package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The CHECK_JOB_PERMISSION request for one job, dispatched to the permission handler.
 */
public final class SylphCopyResult extends ActionRequest {
    public PrintJob job;

    public SylphCopyResult(int requestCode) {
        super(requestCode);
    }
}
