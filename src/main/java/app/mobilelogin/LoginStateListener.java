package app.mobilelogin;

import job.command.JobCommand;

/**
 * Receives a login outcome: an error code with metadata, or a command.
 */
public interface LoginStateListener {
    void error(int resultCode, String metaData);

    void success(JobCommand command);
}
