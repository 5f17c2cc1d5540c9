package app.mobilelogin;

import job.command.JobCommand;

/**
 * Receives a login outcome: an error code, or a command.
 */
public interface LoginStateListener {
    void onError(int resultCode);

    void onSuccess(JobCommand command);
}
