package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The DO_TRIGGER request for one job, dispatched to the do-trigger handler.
 */
public final class SylphFaxResult extends ActionRequest {
    public PrintJob job;

    public SylphFaxResult(int requestCode) {
        super(requestCode);
    }
}
