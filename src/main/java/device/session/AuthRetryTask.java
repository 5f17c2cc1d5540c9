/*
 * Re-sends a login through the printer's authentication handler with the credentials and status
 * flag last stored by requestLogin; onMobileLoginFinished schedules it one second after a failed
 * attempt.
 */
package device.session;

import androidx.annotation.NonNull;

import auth.AuthStatus;

import java.util.TimerTask;

/**
 * A class for the retry of the login information request process
 *
 */
public final class AuthRetryTask extends TimerTask {
    /*** Authentication result */
    public final AuthStatus authResult;

    /*** Local interface object */
    public final RemotePrinter printer;

    /**
     * Constructor. <br>
     */
    public AuthRetryTask(
            @NonNull final RemotePrinter printer,
            @NonNull final AuthStatus authResult) {
        this.printer = printer;
        this.authResult = authResult;
    }

    @Override
    public final void run() {
        // Stays 1 when no handler exists, so the listener still hears of the failure.
        int retry = 1;
        if (printer.loginSession != null) {
            retry = printer.loginSession.requestAuthentication(printer.userId, printer.password, printer.domain,
                    printer.checkStatus
            );
            // Zero ends the task silently; any other code goes to onLoginFinished with the status
            // captured when the task was scheduled.
            if (retry == 0) {
                return;
            }
        }
        if (printer.listener != null) {
            printer.listener.onLoginFinished(printer, authResult, retry);
        }
    }
}
