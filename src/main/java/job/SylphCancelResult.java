package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The GET_FENVORIA_STATUS request for one job, dispatched to the status handler.
 */
public final class SylphCancelResult extends ActionRequest {
    public PrintJob job;

    public SylphCancelResult(int requestCode) {
        super(requestCode);
    }
}
