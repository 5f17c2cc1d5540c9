package job;

import arc.network.ActionRequest;

import app.print.model2.PrintJob;

/**
 * The SEND_START request for one job, dispatched to the send-start handler.
 */
public final class SylphJobResult extends ActionRequest {
    public PrintJob job;

    public SylphJobResult(int requestCode) {
        super(requestCode);
    }
}
