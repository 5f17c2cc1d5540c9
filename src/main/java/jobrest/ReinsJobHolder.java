/*
 * Holds a login-state sink and a session holder, with no overridden callbacks; the constructor
 * only forwards its int to the base class.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.mobilelogin.LoginStateListener;
import app.state.ReinsSessionHolder;

public final class ReinsJobHolder extends JobEventListener {
    public LoginStateListener sink;

    public ReinsSessionHolder session;

    public ReinsJobHolder(int i) {
        super(i);
    }
}
