package app.auth.relay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.AuthMode;
import auth.AuthStatus;
import app.login2.AuthSettingsRequest;
import app.login2.RlsLoginRequest;
import app.mobilelogin.MobileLoginService;
import app.login.MobileLoginClient;
import app.print.model2.PrintJob;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Listener for doing processing depending on authentication status.
 */
public final class AuthStatusHandler implements AuthSettingsRequest.AuthSettingsListener {

    /** Authentication start request information */
    @Nullable
    public PrintJob requestInfo;
    /** MobileLoginClient authentication processing information */
    @Nullable
    public MobileLoginClient session;

    /* (non-Javadoc)
     * @see app.login2.AuthSettingsRequest.AuthSettingsListener#onAuthSettingsResult(authstate.AuthMode, int)
     */
    @Override
    public void onAuthSettingsResult(@NonNull AuthMode authMode, int errStatus) {

        // does nothing if session is not exists.
        if (session == null) {
            // With no session there is no status to set and no listener to report to, so nothing
            // is notified.
            return;
        }

        // initialize result as error
        AuthStatus authResult = AuthStatus.ERROR_OTHER;

        // Starts as failure. When errStatus is 0, this reaches the end as 0 only if the login
        // operation was queued; that operation then reports its own result.
        int errNotify = 1; // result code passed to the listener

        // error determination
        if (errStatus == 0) {

            errNotify = 0;

            // determination of user authentication mode
            if (authMode == AuthMode.USER_AUTH_ON) {

                String username = session.username;
                if (username != null) {

                    // The login operation reports its result through this listener
                    ResultForwarder listener = new ResultForwarder();
                    // The forwarder gets the same request info and session, so its later report
                    // reaches the same listener with the same request info.
                    listener.requestInfo = requestInfo;
                    listener.session = session;

                    // Create the login operation
                    RlsLoginRequest operation =
                            new RlsLoginRequest(
                                    session.baseUrl, username, session.password, session.extraParam);

                    // Notify the model when the operation will be completed
                    operation.listener = listener;

                    // Add the operation to the operation manager
                    if (CNMLOperationManager.addOperation("MobileLoginService", operation) != null) {
                        // Retrieving the execution status of a start request
                        errNotify = 0;
                    } else {
                        // Failed to start request
                        errNotify = 1;
                    }

                } else {
                    // user not login.
                    session.status = authResult;
                    // No username means no operation was started. Status stays ERROR_OTHER, and
                    // the result is reported below.
                    errNotify = 1;
                }

            } else if (authMode == AuthMode.USER_AUTH_OFF) {

                // user authentication is not set.
                session.status = AuthStatus.FINE;

            } else {

                if (authMode == AuthMode.ADMIN_LOGIN_ON) {
                    session.status = AuthStatus.ERROR_AUTHENTICATE_ADMIN_ONLY;
                } else {
                    // authentication function is unavailable.
                    session.status = AuthStatus.ERROR_AUTHENTICATE_UNAVAILABLE;
                }
                // Admin-only and unavailable modes are both reported with error code 1.
                errNotify = 1;

            }

        } else if (errStatus == 34484736) {

            // connection error
            session.status = AuthStatus.ERROR_CONNECT;
            // This error code is reported as 1, not as the received code.
            errNotify = 1;

        } else { // other error.

            session.status = authResult;
            // Any other error code is passed on unchanged to the listener.
            errNotify = errStatus;
        }

        // Notify the result unless the login operation was started;
        // the operation reports its own result.
        if (errNotify != 0 || authMode != AuthMode.USER_AUTH_ON) {

            // Reached in every case except USER_AUTH_ON with a queued operation, so the listener
            // is called once per request, either here or through ResultForwarder.
            MobileLoginService listener = session.loginService;
            if (listener != null) {
                listener.onLoginFinished(errNotify, session.status, requestInfo);
            }
        }
    }
}
