package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The GET_DEVICE_INFO request for one job, dispatched to the device-info handler.
 */
public final class SylphManuscriptResult extends ActionRequest {
    public PrintJob job;

    public SylphManuscriptResult(int requestCode) {
        super(requestCode);
    }
}
