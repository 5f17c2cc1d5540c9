/*
 * Starts a Reins job in two steps. onJobUpdated resets the job's flags and rejects any job whose
 * status is not NONE. Otherwise it registers this handler as the login service's listener and
 * starts a login with the stored user name, password and domain. onAuthResult then either reports
 * a failed GenerateSolrenexCommand, or moves the job to WAITING_GENERATE_LANTEDOR and queues a
 * CreateLantedorRequest.
 */
package jobrest;

import androidx.annotation.NonNull;

import settings.UserInfo;
import app.concurrent.JobEventListener;
import app.job.JobStatusListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.CreateLantedorRequest;
import app.lantedor.LantedorDocument;
import app.mobilelogin.MobileLoginService;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import auth.AuthStatus;
import job.command.GenerateSolrenexCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Logs in, then asks for a lantedor to be created. The create step runs only after onAuthResult
 * reports success.
 */
public final class ReinsLoginHandler extends JobEventListener {

    public LantedorDocument sink;

    public TaskCallbackHub session;

    public JobStatusListener sender;
    public MobileLoginService receiver;

    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        // These flags are reset before the status check, so even a rejected job ends up connected,
        // not scanning and not paused.
        job.connected = true;
        job.scanning = false;
        job.paused = false;
        if (!job.status.equals(JobState.NONE)) {
            sink.onSuccess(new GenerateSolrenexCommand(false, job, "incorrectJobDataStatus"));
            return;
        }
        // cancelled is cleared only after the status check passes.
        job.cancelled = false;
        String userName = UserInfo.getUserName();
        String password = UserInfo.getPassword();
        String domainName = UserInfo.getDomainName();
        receiver.listener = this;
        receiver.login(userName, password, domainName, job);
    }

    public final void onAuthResult(final int status, @NonNull AuthStatus result, final PrintJob job) {
        LantedorDocument output = sink;
        if (status != 0) {
            job.status = JobState.NONE;
            // A FAILED auth status gives authorizationFailed, and any other result with a non-zero
            // status gives loginFailed. Either way the job is back at NONE.
            String id = result != AuthStatus.FAILED ? "loginFailed" :
                    "authorizationFailed";
            GenerateSolrenexCommand command = new GenerateSolrenexCommand(false, job, id);
            output.onSuccess(command);
            return;
        }
        // The status moves to WAITING_GENERATE_LANTEDOR before the enqueue and is reset to NONE
        // below if the enqueue fails.
        job.status = JobState.WAITING_GENERATE_LANTEDOR;
        TaskCallbackHub hub = this.session;
        // The hub keeps this handler as its jobStore. This is set on every successful login,
        // before the request is queued.
        hub.jobStore = this;
        String base = TaskCallbackHub.getSecureBaseUrl();
        CreateLantedorRequest request = new CreateLantedorRequest(base, job);
        request.callback = hub;
        Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
        // If queueing fails, the login is undone, the status returns to NONE, and a failed
        // GenerateSolrenexCommand is reported.
        if (null == tag) {
            MobileLoginService user = this.receiver;
            user.logout(job);
            job.status = JobState.NONE;
            GenerateSolrenexCommand command =
                    new GenerateSolrenexCommand(false, job, "sendOperationFailed");
            output.onSuccess(command);
        }
    }

    public ReinsLoginHandler(int i) {
        super(i);
    }

}
