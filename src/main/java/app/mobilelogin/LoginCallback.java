package app.mobilelogin;

import job.command.SingleJobCommand;

/**
 * Not a LoginStateListener; errors carry a code and a message, success a SingleJobCommand.
 */
public interface LoginCallback {
    void onError(int reason, String message);

    void onSuccess(SingleJobCommand command);
}
