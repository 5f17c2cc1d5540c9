/*
 * Links the token step back to the registration callback, and through it to the session that
 * started the run.
 */
package app.pdf;

public final class TokenCallback extends TokenFetchTask.TokenCallbackBase {
    public final RegistrationCallback registrationCallback;

    public TokenCallback(RegistrationCallback registrationCallback) {
        this.registrationCallback = registrationCallback;
    }
}
