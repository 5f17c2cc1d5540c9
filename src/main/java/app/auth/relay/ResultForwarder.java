/*
 * Passes the result of a login request on to the login service held by the session, along with the
 * request info it was given. AuthStatusHandler sets requestInfo and session before attaching it to
 * the login operation, so both must be set before the result arrives.
 */
package app.auth.relay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import auth.AuthStatus;
import app.login2.RlsLoginRequest;
import app.mobilelogin.MobileLoginService;
import app.login.MobileLoginClient;
import app.print.model2.PrintJob;

/**
 * Log-in processing results transfer
 */
public final class ResultForwarder implements RlsLoginRequest.LoginResultListener {

    /** Authentication start request information */
    public PrintJob requestInfo;
    /** MobileLoginClient authentication processing information */
    @Nullable
    public MobileLoginClient session;

    /* (non-Javadoc)
     * @see app.login2.RlsLoginRequest.LoginResultListener#onLoginResult(auth.AuthStatus, int)
     */
    @Override
    public void onLoginResult(@NonNull AuthStatus status, int errStatus) {

        // With no session or no login service, the result is dropped silently.
        if (session != null) {
            MobileLoginService listener = session.loginService;
            if (listener != null) {
                listener.onLoginFinished(errStatus, status, requestInfo);
            }
        }
    }
}
