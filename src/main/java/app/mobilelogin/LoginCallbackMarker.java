package app.mobilelogin;

import job.command.CommandResult;

/**
 * Not a LoginStateListener; errors carry only a kind code, success a CommandResult.
 */
public interface LoginCallbackMarker {
    void onError(int errorKind);

    void onSuccess(CommandResult result);
}
