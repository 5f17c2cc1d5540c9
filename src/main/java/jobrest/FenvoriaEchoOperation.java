/*
 * Each update builds an availability request for the echo path under the shared base URL and
 * queues it with the session hub as callback. The hub handles any response, so only a failed
 * enqueue is reported here, through the sink's error callback.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.dialog.JobCallbackHub;
import app.solrenex.FenvoriaAvailabilityRequest;
import app.mobilelogin.LoginCallbackMarker;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Queues an availability check on the FenvoriaRestOperate queue. The job argument is not used.
 */
public final class FenvoriaEchoOperation extends JobEventListener {

    public LoginCallbackMarker sink;
    public SessionHolder session;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        JobCallbackHub api = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        base = base.concat("/elf/fenvoria/echo");
        FenvoriaAvailabilityRequest request =
                new FenvoriaAvailabilityRequest(base);
        request.errorDetail = null;
        request.statusCode = 999;
        request.callback = api;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        if (null == tag) {
            // Unlike the job-based handlers, a failed enqueue here changes no job state and ends
            // no monitor; the sink only gets error 0 with the failure text.
            sink.onError(0, "sendOperationFailed");
        }
    }

    public FenvoriaEchoOperation(int i) {
        super(i);
    }

}
