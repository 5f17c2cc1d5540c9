/*
 * On each job update, appends the solrenex path to the secure base URL and queues a delete request
 * there with the session hub as callback. Its status code starts at 999. Only a failed enqueue is
 * handled here.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.LantedorDeleteRequest;
import app.mobilelogin.LoginStateListener;
import app.print.model2.PrintJob;
import app.state.ReinsSessionHolder;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Queues a LantedorDeleteRequest built from the secure base URL alone. The job is not passed to the
 * request.
 */
public final class ReinsJobCreator extends JobEventListener {

    public LoginStateListener sink;
    public ReinsSessionHolder session;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        TaskCallbackHub api = (TaskCallbackHub) this.session;
        String base = TaskCallbackHub.getSecureBaseUrl();
        base = base.concat("/reins/v1/solrenex/");
        LantedorDeleteRequest request = new LantedorDeleteRequest(base);
        request.statusCode = 999;
        request.callback = api;
        Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
        if (null == tag) {
            // A failed enqueue reports error 0 to the sink and changes no job state.
            sink.onError(0);
        }
    }

    public ReinsJobCreator(int i) {
        super(i);
    }

}
