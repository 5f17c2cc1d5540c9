/*
 * Timer task that repeats a login with the connection and credentials stored on the service, and
 * passes any failure straight to the service's listener along with the status captured when the
 * retry was scheduled.
 */
package app.mobilelogin;

import java.util.TimerTask;

import app.login.MobileLoginClient;
import app.print.model2.PrintJob;
import auth.AuthStatus;

public final class LoginRetryTask extends TimerTask {
    public final MobileLoginService service;
    public final PrintJob request;
    public final AuthStatus result;

    public LoginRetryTask(MobileLoginService service, PrintJob request, AuthStatus result) {
        this.service = service;
        this.request = request;
        this.result = result;
    }

    @Override // java.util.Runnable
    public final void run() {
        final int res;
        final MobileLoginClient mobileLoginClient = this.service.connection;
        // A zero return from login ends the task without notifying anyone, while a missing
        // connection is reported as code 1.
        if (mobileLoginClient != null) {
            res = mobileLoginClient.login(this.service.account, this.service.password, this.service.sessionKey, this.request);
            if (res == 0) {
                return;
            }
        } else {
            res = 1;
        }
        if (this.service.listener != null) {
            this.service.listener.onAuthResult(res, this.result, this.request);
        }
    }
}
