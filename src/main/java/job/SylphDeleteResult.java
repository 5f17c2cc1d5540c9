package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The REFRESH_FENVORIA_TOKEN request for one job, dispatched to the token refresh handler.
 */
public final class SylphDeleteResult extends ActionRequest {
    public PrintJob job;

    public SylphDeleteResult(int requestCode) {
        super(requestCode);
    }
}
